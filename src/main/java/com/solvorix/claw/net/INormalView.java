/*
 * View contract adding nothing to IBaseView, used as NormalPresenter's view type.
 */
package com.solvorix.claw.net;

import com.solvorix.claw.base.IBaseView;

public interface INormalView extends IBaseView {
}
