/*
 * Presenter adding nothing to BasePresenter, bound to an INormalView.
 */
package com.solvorix.claw.net;

import com.solvorix.claw.base.BasePresenter;

public class NormalPresenter extends BasePresenter<INormalView> {


}
