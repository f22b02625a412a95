/*
 * Covers the profile screen (UserInfoActivity): opening it from the drawer, the name and masked
 * phone shown for the signed-in account, renaming through the nickname dialog, logging out,
 * deleting the account, and how getUserProfile shows partial data. rename opens the nickname
 * dialog, types, confirms and returns the dialog so callers can see whether it stayed open. For
 * phone 13812341234 the default nickname is 用户1234 and the phone shows as 138****1234.
 */
package com.solvorix.claw.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.chat.MainActivity;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ClawTestSupport {

    @Test
    public void profileFromDrawerRenamesAndLogsOut() throws Exception {
        signIn("13812341234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_user_info).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TextView name = info.findViewById(R.id.tv_name);
        waitUntil("profile shown", () -> "用户1234".contentEquals(name.getText()));
        assertEquals("138****1234", ((TextView) info.findViewById(R.id.tv_phone_num)).getText().toString());

        rename(info, "小明");
        waitUntil("new name shown", () -> "小明".contentEquals(name.getText()));

        info.findViewById(R.id.tv_exit).performClick();
        // The confirm dialog is the latest one shown; confirming clears the token, starts login
        // and finishes both the profile and main screens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
        assertEquals("", MMKVUtils.getString("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyNameRefusedSameNameClosesDeleteAccountEndsSession() throws Exception {
        String token = signIn("13812345678");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tv_name);
        waitUntil("profile shown", () -> "用户5678".contentEquals(name.getText()));

        // A name of only spaces counts as empty: a toast appears and the dialog stays open until
        // tv_close is tapped.
        Dialog dialog = rename(info, "   ");
        assertEquals("昵称不能为空", toastText());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_close).performClick();

        // Confirming the current name closes the dialog, and the server still holds that name
        // afterwards.
        assertFalse(rename(info, "用户5678").isShowing());
        assertTrue(call("userInfo/getUserProfileInfo", "{}", token).contains("\"nickname\":\"用户5678\""));

        // This row's confirmation deletes the account, so the old token later gets code 401 from
        // the server.
        info.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter).performClick();
        // Waits because the screen closes only after the server has answered.
        waitUntil("back to login", () -> info.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MMKVUtils.getString("token"));
        assertTrue(call("userInfo/getUserProfileInfo", "{}", token).contains("\"code\":401"));
    }

    @Test
    public void profileWithoutAFullPhoneShowsWhatItHas() throws Exception {
        signIn("13812345678");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil("profile shown", () -> "用户5678".contentEquals(((TextView) info.findViewById(R.id.tv_name)).getText()));
        // A phone of five digits is shown as it is rather than masked, and a profile with no phone
        // leaves the field empty.
        info.getUserProfile(new Gson().fromJson("{\"nickname\":\"小明\",\"phone\":\"10086\"}", UserInfoBeans.class));
        assertEquals("10086", ((TextView) info.findViewById(R.id.tv_phone_num)).getText().toString());
        info.getUserProfile(new Gson().fromJson("{\"nickname\":\"小红\"}", UserInfoBeans.class));
        assertEquals("", ((TextView) info.findViewById(R.id.tv_phone_num)).getText().toString());
        assertEquals("小红", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
    }

    /** Opens the nickname dialog, types name and confirms it; the dialog. */
    private static Dialog rename(UserInfoActivity info, String name) {
        info.findViewById(R.id.rl_update_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_name)).setText(name);
        dialog.findViewById(R.id.tv_enter).performClick();
        return dialog;
    }
}
