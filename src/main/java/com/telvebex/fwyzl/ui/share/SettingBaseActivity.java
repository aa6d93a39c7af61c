/*
 * Base for settings screens. It wires the setting rows to chooser screens, shows current
 * configuration values as row text, writes chosen values back into the application config, and
 * persists them. Subclasses must assign the protected CusSettingItem fields before calling
 * initActionBase and initValBase, because neither method assigns them. A tap opens
 * SettingListChooseActivity or SettingTextInputActivity with a request code from this class.
 * onActivityResult maps the returned position into the config and refreshes the dependent rows,
 * and saveConfig checks the network printer settings before saving and closing.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.dal.DataPersistenceHelper;
import com.telvebex.fwyzl.ui.custom.CusSettingItem;

public class SettingBaseActivity extends BaseActivity {
	
	/**
	 * Request codes that onActivityResult matches to tell which chooser returned.
	 */
	protected static final int RQ_DEVICE_TYPE = 1003;
	protected static final int RQ_PRINT_MODE = 1004;
	protected static final int RQ_NET_PRINT_NAME = 1005;
	protected static final int RQ_PAY_TYPE = 1007;
	protected static final int RQ_DOWN_FOOD_PIC = 1009;
	protected static final int RQ_ORDERPACK_PRINT = 1010;
	
	protected CusSettingItem settingDogNo;
	protected CusSettingItem settingDeviceType;
	protected CusSettingItem settingPrintMode;
	protected CusSettingItem settingNetPrintName;
	protected CusSettingItem settingPayType;
	protected CusSettingItem settingDownFoodPic;
	protected CusSettingItem settingOrderPackPrint;
	
	/**
	 * Attaches click handlers that open the choosers; each one preselects the position that
	 * matches the current config value.
	 */
	protected void initActionBase(){
		settingOrderPackPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the stored code to a list position: "N" to 0, "Y" to 1, "C" to 2. Any other
				// value leaves -1.
				int selPosition = -1;
				if("N".equals(application.getConfig().getOrderPackPrint())){
					selPosition = 0;
				}else if("Y".equals(application.getConfig().getOrderPackPrint())){
					selPosition = 1;
				}else if("C".equals(application.getConfig().getOrderPackPrint())){
					selPosition = 2;
				}
				SettingListChooseActivity.actionStartForResult(SettingBaseActivity.this, RQ_ORDERPACK_PRINT, getString(R.string.setting_order_pack_print), 
						getString(R.string.setting_order_pack_print), 15, selPosition);
			}
		});
		
		settingDeviceType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Device types are stored one higher than list positions, so type 1 preselects
				// position 0; onActivityResult adds the 1 back.
				SettingListChooseActivity.actionStartForResult(SettingBaseActivity.this, RQ_DEVICE_TYPE, getString(R.string.setting_device_type), 
						getString(R.string.device_type_choose_hint), 10, application.getConfig().getDeviceType()-1);
			}
		});
		
		settingDownFoodPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingListChooseActivity.actionStartForResult(SettingBaseActivity.this, RQ_DOWN_FOOD_PIC, getString(R.string.setting_downFoodPic), 
						getString(R.string.setting_downFoodPic), 14, application.getConfig().getDownFoodPic());
			}
		});
		
		settingPayType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay type uses the same offset, so a stored 0 preselects position -1.
				SettingListChooseActivity.actionStartForResult(SettingBaseActivity.this, RQ_PAY_TYPE, getString(R.string.setting_pay_type), 
						getString(R.string.setting_pay_type_hint), 12, application.getConfig().getPayType()-1);
			}
		});
		
		settingPrintMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Print mode and the food-picture option are stored as the list position itself,
				// with no offset.
				SettingListChooseActivity.actionStartForResult(SettingBaseActivity.this, RQ_PRINT_MODE, getString(R.string.setting_printer), 
						getString(R.string.setting_printer_hint), 11, application.getConfig().getPrintMode());
			}
		});
		
		settingNetPrintName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingTextInputActivity.actionStartForResult(SettingBaseActivity.this, RQ_NET_PRINT_NAME, getString(R.string.setting_net_printer),
						getString(R.string.setting_net_printer_hint), application.getConfig().getNetPrinterName());
			}
		});
	}
	
	/**
	 * Fills every row from the config. The device row tests mobile first, then the two device
	 * kinds in order, and passes the name, empty if none matched, through notNullString with the
	 * empty_choose label.
	 */
	protected void initValBase(){
		String deviceName = StringUtil.emptyString();
		if(application.getConfig().isMobile()){
			deviceName = getString(R.string.device_type_mobile);
		}else if(application.getConfig().isLakalaDevice()){
			deviceName = getString(R.string.device_type_lakala);
		}else if(application.getConfig().isShangMiDevice()){
			deviceName = getString(R.string.device_type_woyoujihe);
		}
		settingDeviceType.setContent(StringUtil.notNullString(deviceName, getString(R.string.empty_choose)));

		updatePayType();
		
		updatePrintMode();
		
		showNetPrinterSetting();
		
		updateDownFoodPicMode();
		
		updateOrderPackPrint();
	}
	
	/**
	 * Values 0 and 1 map to the two picture options; any other value leaves an empty label.
	 */
	protected void updateDownFoodPicMode(){
		String mode = StringUtil.emptyString();
		if(application.getConfig().getDownFoodPic() == 0){
			mode = getString(R.string.down_food_pic);
		}else if(application.getConfig().getDownFoodPic() == 1){
			mode = getString(R.string.not_down_food_pic);
		}
		settingDownFoodPic.setContent(StringUtil.notNullString(mode, getString(R.string.empty_choose)));
	}
	
	protected void updatePayType(){
		// The pay type row is shown only for the device kind tested by isLakalaDevice.
		if(application.getConfig().isLakalaDevice()){
			settingPayType.setVisibility(View.VISIBLE);
		}else{
			settingPayType.setVisibility(View.GONE);
		}
		
		String payType = StringUtil.emptyString();
		if(application.getConfig().getPayType() == 0){
			payType = getString(R.string.empty_choose);
		}else if(application.getConfig().getPayType() == 1){
			payType = getString(R.string.pay_type_lakala_short);
		}else if(application.getConfig().getPayType() == 2){
			payType = getString(R.string.pay_type_yccy);
		}
		settingPayType.setContent(StringUtil.notNullString(payType, getString(R.string.empty_choose)));
	}
	
	protected void updateOrderPackPrint(){
		// Starts from the empty_choose label, so an unknown code still shows text.
		String name = getString(R.string.empty_choose);
		if("N".equals(application.getConfig().getOrderPackPrint())){
			name = getString(R.string.orderpack_print_no);
		}else if("Y".equals(application.getConfig().getOrderPackPrint())){
			name = getString(R.string.orderpack_print_zhengtai);
		}else if("C".equals(application.getConfig().getOrderPackPrint())){
			name = getString(R.string.orderpack_print_benci);
		}
		settingOrderPackPrint.setContent(name);
	}
	
	protected void updatePrintMode(){
		String print = StringUtil.emptyString();
		// Local printing is labelled by device: the two device kinds share one label, and any
		// other device gets the bluetooth label.
		if(application.getConfig().useLocalPrinter()){
			if(application.getConfig().isLakalaDevice()  || application.getConfig().isShangMiDevice()){
				print = getString(R.string.setting_use_lakala_printer);
			}else{
				print = getString(R.string.setting_use_bluetooth_printer);
			}
		}else if(application.getConfig().useNetPrinter()){
			print = getString(R.string.setting_use_net_printer);
		}else{
			print = getString(R.string.setting_not_use_printer);
		}
		settingPrintMode.setContent(StringUtil.notNullString(print, getString(R.string.empty_choose)));
	}
	
	/**
	 * The printer name and order-pack rows are shown only in network printer mode. Leaving that
	 * mode also clears the stored printer name.
	 */
	protected void showNetPrinterSetting(){
		if(application.getConfig().useNetPrinter()){
			settingNetPrintName.setVisibility(View.VISIBLE);
			settingOrderPackPrint.setVisibility(View.VISIBLE);
		}else{
			settingNetPrintName.setVisibility(View.GONE);
			settingOrderPackPrint.setVisibility(View.GONE);
			application.getConfig().setNetPrinterName(StringUtil.notNullString(StringUtil.emptyString()));
		}
		settingNetPrintName.setContent(StringUtil.notNullString(application.getConfig().getNetPrinterName(), getString(R.string.empty_txt)));
	}
	
	/**
	 * Returns without saving or closing when network printing lacks a printer name or an
	 * order-pack option, showing the matching hint. Otherwise it writes the config and finishes.
	 */
	protected void saveConfig(){
		hideKeyboard();
		
		if(application.getConfig().useNetPrinter()){
			if(StringUtil.isEmptyString(application.getConfig().getNetPrinterName())){
				showShortToast(R.string.setting_net_printer_hint);
				return;
			}
			if(StringUtil.isEmptyString(application.getConfig().getOrderPackPrint())){
				showShortToast(R.string.setting_order_pack_print_hint);
				return;
			}
		}
		
		DataPersistenceHelper.saveConfig(SettingBaseActivity.this, application.getConfig());
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			if(requestCode == RQ_DEVICE_TYPE){
				String content = data.getStringExtra("name");
				int position = data.getIntExtra("position", 0);
				// Position 0 becomes device type 1. The print mode and pay type rows are refreshed
				// because both depend on the device type.
				application.getConfig().setDeviceType(position+1);
				settingDeviceType.setContent(StringUtil.notNullString(content, getString(R.string.empty_choose)));
				updatePrintMode();
				updatePayType();
			}else if(requestCode == RQ_PRINT_MODE){
				String content = data.getStringExtra("name");
				int position = data.getIntExtra("position", 0);
				application.getConfig().setPrintMode(position);
				// The returned name is shown first, then updatePrintMode replaces it with the
				// label computed from the config. showNetPrinterSetting then shows or hides the
				// network rows.
				settingPrintMode.setContent(StringUtil.notNullString(content, getString(R.string.empty_choose)));
				updatePrintMode();
				showNetPrinterSetting();
			}else if(requestCode == RQ_NET_PRINT_NAME){
				String name = data.getStringExtra("val");
				application.getConfig().setNetPrinterName(StringUtil.notNullString(name));
				settingNetPrintName.setContent(StringUtil.notNullString(name, getString(R.string.empty_txt)));
			}else if(requestCode == RQ_PAY_TYPE){
				if (resultCode == Activity.RESULT_OK) {
					int position = data.getIntExtra("position", 0);
					application.getConfig().setPayType(position+1);
					updatePayType();
				}
			}else if(requestCode == RQ_DOWN_FOOD_PIC){
				if (resultCode == Activity.RESULT_OK) {
					int position = data.getIntExtra("position", 0);
					application.getConfig().setDownFoodPic(position);
					updateDownFoodPicMode();
				}
			}else if(requestCode == RQ_ORDERPACK_PRINT){
				if (resultCode == Activity.RESULT_OK) {
					// Positions 0, 1 and 2 become "N", "Y" and "C"; any other position leaves the
					// stored code unchanged.
					int position = data.getIntExtra("position", 0);
					if(position == 0){
						application.getConfig().setOrderPackPrint("N");
					}else if(position == 1){
						application.getConfig().setOrderPackPrint("Y");
					}else if(position == 2){
						application.getConfig().setOrderPackPrint("C");
					}
					updateOrderPackPrint();
				}
			}
		}
	}
}
