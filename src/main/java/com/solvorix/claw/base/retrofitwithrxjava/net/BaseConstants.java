/*
 * Defines string names shared across the app, plus a few fixed query and page strings. Several
 * serve as MMKVUtils storage keys, among them TOKEN and the CHANGE_ENV entries. Every value is a
 * literal except COLLECT_PERSON_INFO, which is computed from Env when the class is first
 * initialized.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

public class BaseConstants {

    /**
     * Literal constants like this one are inlined into callers at compile time, so changing a
     * value means recompiling every class that uses it.
     */
    public static final String PHONE = "phone";
    /**
     * Key under which DesHelper reads the token for request signing and HeaderInterceptor reads it
     * for the Authorization header.
     */
    public static final String TOKEN = "token";
    public static final String USER_ID = "userId";
    public static final String NICKNAME = "nickname";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";
    public static final String ADDRESS_LAT = "address_lat";
    public static final String ADDRESS_LNG = "address_lng";
    public static final String ADDRESS_FORMAT = "address_format";
    public static final String MEMBERSTATUS = "member_status";

    public static final String KEY_HISTORY_IMAGES = "key_history_images";
    public static final String CLICK = "click";
    public static final String VIEW = "view";
    public static final String WEBVIEW = "webview";
    public static final String JUMPPUBLISH = "jumppublish";
    public static final String JUMPAGENT = "jumpAgent";


    /**
     * The date and count keys come in pairs, such as this one with KV_RETRY_COUNT and the kefu
     * pair below.
     */
    public static final String KV_RETRY_COUNT_DATE = "kv_retry_count_date";

    public static final String KV_RETRY_COUNT = "kv_retry_count";

    public static final String KV_KEFU_CLOSED_DATE = "kv_kefu_closed_date";

    public static final String KV_KEFU_CLOSE_COUNT = "kv_kefu_close_count";
    public static final String KV_FLOATING_SHOWN_DATE = "kv_floating_shown_date";

    /** 上次拖拽位置（保持跨次浮窗的位置记忆）*/
    public static final String KV_FLOATING_X = "kv_floating_x";

    public static final String KV_FLOATING_Y = "kv_floating_y";
    public static final String OAID = "oaid";

    /**
     * The value starts with a space, so any lookup must use the key with that space included;
     * several duration keys further down do the same.
     */
    public static final String HUGVIDEODESC = " hugvideodesc";
    /**
     * Query suffix appended to an image URL to ask for a resize that fits within 300 by 300;
     * ZIPIMAGEDETAIL holds exactly the same text.
     */
    public static final String ZIPIMAGE = "?x-oss-process=image/resize,m_lfit,h_300,w_300";
    public static final String ZIPIMAGEDETAIL = "?x-oss-process=image/resize,m_lfit,h_300,w_300";

    public static final String USER_AGREEMENT = "user_agreement";
    public static final String PRIVATE_AGREE = "private_agree";
    public static final String PRIVATE_URL = "private_url";
    public static final String CHANGE_H5 = "change_h5";
    public static final String UNLOCK_SKIN = "unlock_skin";
    public static final String CHECK_USER_PRIVATE = "check_user_private";
    public static final String CHECK_USER_OPEN_MINORS = "check_user_open_minors";
    public static final String THREE_URL_INFO = "http://applet.sdkinfo.example/sdkexplain.html";
    /**
     * This is not a compile-time constant. It is evaluated once, through Env.getWxDomain, when
     * BaseConstants is first initialized, so later environment changes do not alter it, and
     * reading it triggers that initialization.
     */
    public static final String COLLECT_PERSON_INFO = Env.getWxDomain() + "/#/result/illustrate";
    public static final String MEMBEREXPIREDCLEARBANANADAYS = "memberExpiredClearBananaDays";
    /**
     * Name of a PEM certificate file among the app assets.
     */
    public static final String ASSET_FILE_NAME_CERT = "com.solvorix.claw.cert.pem";
    /**
     * CHANGE_ENV, CHANGE_ENV_H5 and CHANGE_ENV_WX hold the override domains that Env reads; Env
     * writes only the first two.
     */
    public static final String CHANGE_ENV = "change_env";
    public static final String CHANGE_ENV_H5 = "change_env_h5";
    public static final String CHANGE_ENV_WX = "change_env_wx";


    /**
     * Env reads no file-domain key, because getDomainFile returns a fixed value.
     */
    public static final String CHANGE_ENV_FILE = "change_env_file";

    //图生视频的视频生成时长
    public static final String PHOTOTOVIDEODESC ="photoToVideoDesc";
    //图生歌声的视频生成时长（/张）
    public static final String PICTOPICTUREDESC=" pictopicturedesc";
    //文生歌声的视频生成时长（/次）
    public static final String TEXTTOPICTUREDESC=" texttopicturedesc";
    //换皮视频的视频生成时长（/次）
    public static final String UPDATETOPICTUREDESC=" updatetopicturedesc";

    //人声转绘的视频生成时长（/张）
    public static final String PEOPLEPICTUREDESC=" peoplepicturedesc";

    //文生视频生成时长
    public static final String TEXTVIDEODESC="textvideodesc";
    //一键舞动视频生成时长
    public static final String ONECLICKDESC=" oneclickdesc";
    //首尾视频生成时长
    public static final String STARTENDVIDEODESC="startEndvideodesc";
    //歌词生成歌曲生成时长
    public static final String LYRICSONGDESC=" lyricsongdesc";
    //音
    public static final String AILYRICDESC=" ailyricdesc";
    //商用视频生成时长
    public static final String COMMERCEVIDEODESC=" commercevideodesc";
    //人声主题曲生成时长
    public static final String MUSICSONGDESC=" musicsongdesc";
    //主题曲生成时长
    public static final String THEMESONGDESC=" themesongdesc";

    /**
     * Another key whose value begins with a space.
     */
    public static final String PICRUNVIDEODESC=" picrunvideodesc";
    //多视频拼接生成时长
    public static final String MULTIPLEVIDEODESC=" multiplevideodesc";
    //系统随机生成名字
    public static final String USER_REQUEST_ID = "user_request_id";
    public static final String USER_HEAD = "user_head";

    // 添加图片时需要向服务器发送请求弹窗提示
    public static final String WX_QRCODE = "wx_qrCode";
    /**
     * Each FIRST_ADD_ key is a distinct storage name; note that FIRST_ADD_DANCE_TMP's value ends
     * in temp, not tmp.
     */
    public static final String FIRST_ADD_DANCE_IMG = "first_add_dance_img";
    public static final String FIRST_ADD_DANCE_TMP = "first_add_dance_temp";
    public static final String FIRST_ADD_PHOTO_SING_IMG = "first_add_photo_sing_img";
    public static final String FIRST_ADD_PHOTO_SING_TEMPLATE_VIDEO = "first_add_photo_sing_template_video";
    public static final String FIRST_ADD_PET_SING_IMG = "first_add_pet_sing_img";
    public static final String FIRST_ADD_PET_SING_TEMPLATE_VIDEO = "first_add_pet_sing_template_video";
    public static final String FIRST_ADD_VOICE_VIDEO_IMG = "first_add_voice_video_img";
    public static final String FIRST_ADD_VOICE_PIC_IMG= "first_add_voice_pic_img";
    public static final String FIRST_ADD_PHOTOGRAPH_PIC_IMG = "first_add_photograph_pic_img";

    public static final String MINORS_PWD = "minors_pwd";
}
