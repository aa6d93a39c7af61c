/*
 * Uses the same DrawerMenu routing as HomeBaseActivity, but builds on MenuBaseActivity and holds
 * no ActivityBridge. Subclasses must also implement the two bill payment callbacks, which are
 * redeclared abstract here.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.Intent;
import android.net.Uri;

import telvebex.model.system.ActionWith;

import app.server.PayAmounts;

public abstract class MenuHomeBaseActivity extends MenuBaseActivity
{
	protected DrawerMenu shareHelper = new DrawerMenu();

	protected void shareText(String formatKey)
	{
		shareHelper.showPendingSubmitFailed(
				this,
				application,
				formatKey);
	}

	protected void refreshAfterResult()
	{
		shareHelper.closeDrawer();
	}

	protected void startActionWith(ActionWith actionWith)
	{
		// The request codes given here must match the cases handled in onActivityResult below.
		shareHelper.initViews(
				this,
				application,
				actionWith,
				getAppConfig(),
				124,
				110,
				111,
				113);
	}

	protected void shareSecondary()
	{
		shareHelper.openMenu(getAppConfig(), retainState);
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 124 and 112 act only on RESULT_OK. 125 exits to login for any result code, and 110, 111
		// and 113 are matched with no action.
		switch (requestCode)
		{
			case 124:
				if (resultCode == RESULT_OK)
				{
					// For 124, the returned data uri is handed to the helper through
					// onAvatarPicked.
					Uri uri = data.getData();
					onAvatarPicked(uri);
				}
				break;
			case 110:
				break;
			case 112:
				if (resultCode == RESULT_OK)
				{
					refreshAfterResult();
				}
				break;
			case 111:
				break;
			case 113:
				break;
			case 125:
				application.exitToLogin();
				break;
		}
	}

	protected void sharePrimaryInfo()
	{
		shareHelper.populateMenu(getAppConfig(), retainState);
	}

	@Override
	public abstract void getBillPaymentInfoCallback(boolean isFromLocal, boolean isFromCache, String billStatus, boolean isUnionOfflinePay, PayAmounts payAmounts);

	@Override
	public abstract void finishBillStepPayCallback(boolean isFromLocal, boolean isFromCache, String content);

	private void onAvatarPicked(Uri uri)
	{
		shareHelper.trySetAvatar(this, getAppConfig(), uri);
	}
}
