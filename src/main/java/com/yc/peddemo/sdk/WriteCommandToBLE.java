/*
 * Builds fixed-layout byte commands for the band and writes them to the characteristic with the
 * hard-coded UUID on the GATT handed in through initBluetoothGatt. Each public command method
 * fills a small array whose first byte selects the command and passes it to writeChara, which
 * finds the target by scanning all discovered services. The GATT reference is static, so all
 * instances share the last connection handed in, and until initBluetoothGatt runs every command is
 * dropped. A few commands also read or reset values in the GlobalVariable.SettingSP preferences.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.yc.peddemo.utils.BLETextEncoder;
import com.yc.peddemo.utils.CommandHelper;
import com.yc.peddemo.utils.GlobalVariable;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteCommandToBLE {

	/**
	 * Null until onServicesDiscovered calls initBluetoothGatt; being static, one assignment serves
	 * every instance.
	 */
	private static BluetoothGatt bluetoothGatt = null;

	private SharedPreferences preferences, settingsPreferences;
	private Context context;
	private CommandHelper commandHelper;

	public WriteCommandToBLE(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.commandHelper = new CommandHelper(this.context);
		// Settings file from which the local firmware version name is read and in which
		// syncAllStepData resets counters.
		settingsPreferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
		preferencesEditor = settingsPreferences.edit();
	}
	private SharedPreferences.Editor preferencesEditor;

	private final String sendKeyName="sendKey";

	public void initBluetoothGatt(BluetoothGatt mBluetoothGatt) {
		bluetoothGatt = mBluetoothGatt;
	}

	/**
	 * Writes the same bytes to every characteristic with the command UUID across all services, so
	 * a device exposing it twice gets two writes; with no GATT nothing is sent.
	 */
	public void writeChara(byte[] bytes) {

		List<BluetoothGattService> serviceList = getServiceList();

		if(serviceList != null){
			for (int h = 0; h < serviceList.size(); h++) {
				BluetoothGattService gattService = serviceList.get(h);

				int count = gattService.getCharacteristics().size();
				for (int n = 0; n < count; n++) {
					BluetoothGattCharacteristic gattChar = gattService.getCharacteristics().get(n);
					// Parsing and re-printing the UUID gives the canonical lowercase form that the
					// characteristic's UUID.toString also returns.
					if (gattChar.getUuid().toString().equals(UUID.fromString("000033f1-0000-1000-8000-00805f9b34fb").toString())) {

						gattChar.setValue(bytes);
						writeCharacteristic(gattChar);
					}

				}
			}
		}
	}

	private List<BluetoothGattService> getServiceList() {
		List<BluetoothGattService> gattServices = null;
		if (bluetoothGatt == null) return gattServices;
		gattServices = bluetoothGatt.getServices();
		return gattServices;
	}

	private void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothGatt == null) {
			Log.w("WriteCharaToBLE", "BluetoothAdapter not initialized");
			return;
		}
		// The result is only logged; a write the stack refuses, for example while another GATT
		// operation is pending, is not retried and the caller is not told.
		boolean result = bluetoothGatt.writeCharacteristic(characteristic);

		Log.w("WriteCharaToBLE", "----------->writeCharacteristic result =" + result);
	}

	/**
	 * Sends 0xA3 and then the local time: the year as two big-endian bytes, then month, day, hour,
	 * minute and second as one byte each.
	 */
	public void syncBLETime() {
		Calendar c = Calendar.getInstance();

		int y = c.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added to send 1 to 12.
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mm = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);

		String year = String.valueOf(y);
		String mon = String.valueOf(m);
		String day = String.valueOf(d);
		String hour = String.valueOf(hh);
		String min = String.valueOf(mm);
		String sec = String.valueOf(ss);

		if (ss < 10)
			sec = "0" + ss;

		if (mm < 10)
			min = "0" + mm;

		if (hh < 10)
			hour = "0" + hh;

		if (d < 10)
			day = "0" + d;

		if (m < 10)
			mon = "0" + m;

		// Every field but the year is padded to two digits, so the string has fourteen characters
		// only for a four-digit year, which the substrings below assume; for example hour 9
		// becomes "09" and parses back to 9.
		String timeStr = year + mon + day + hour + min + sec;


		int yearh = Integer.valueOf(timeStr.substring(0, 4));
		int mond = Integer.valueOf(timeStr.substring(4, 6));
		int dayd = Integer.valueOf(timeStr.substring(6, 8));
		int hourd = Integer.valueOf(timeStr.substring(8, 10));
		int mind = Integer.valueOf(timeStr.substring(10, 12));
		int secd = Integer.valueOf(timeStr.substring(12, 14));

		byte[] cmd = new byte[8];

		cmd[0] = (byte) 0xA3;
		cmd[2] = (byte) (0xff & yearh);
		// High byte of the year goes to cmd[1] and the low byte to cmd[2].
		cmd[1] = (byte) ((0xff00 & yearh) >> 8);


		cmd[3] = (byte) (0xff & mond);
		cmd[4] = (byte) (0xff & dayd);
		cmd[5] = (byte) (0xff & hourd);

		cmd[6] = (byte) (0xff & mind);
		cmd[7] = (byte) (0xff & secd);

		writeChara(cmd);
	}

	/**
	 * Sends 0xA9 with step length and weight as 16-bit big-endian values. Step length is height
	 * times 0.418 truncated, so height 170 gives 71.
	 */
	public void sendStepLenAndWeightToBLE(int height, int weight,int length) {
		String stepLen = String.valueOf((int) (height * 0.418));
		String weightStr = String.valueOf(weight);

		String stepLenSecond = stepLen;
		// Pads to four digits; values of five or more digits fall to default and substring(0, 4)
		// below keeps their first four, so 12345 becomes 1234.
		switch (stepLenSecond.length()) {
		case 3:
			stepLenSecond = "0" + stepLenSecond;
			break;

		case 2:
			stepLenSecond = "00" + stepLenSecond;
			break;

		case 1:
			stepLenSecond = "000" + stepLenSecond;
			break;

		case 0:
			stepLenSecond = "0000";
			break;

		default:
			break;
		}

		switch (weightStr.length()) {
		case 3:
			weightStr = "0" + weightStr;
			break;

		case 2:
			weightStr = "00" + weightStr;
			break;

		case 1:
			weightStr = "000" + weightStr;
			break;

		case 0:
			weightStr = "0000";
			break;

		default:
			break;
		}

		int stepLenD = Integer.valueOf(stepLenSecond.substring(0, 4));
		int weightDe = Integer.valueOf(weightStr.substring(0, 4));
		byte head = (byte) 0xA9;
		byte[] data = new byte[5];
		data[0] = head;
		data[2] = (byte) (0xff & stepLenD);
		data[1] = (byte) ((0xff00 & stepLenD) >> 8);

		data[4] = (byte) (0xff & weightDe);
		data[3] = (byte) ((0xff00 & weightDe) >> 8);
		/*返回的本地版本*/		String lName = settingsPreferences.getString("img_local_version_name", "V0.1.27");
		
			try {
				
				// Version names whose last two characters parse above 27 get a sixth byte with the
				// low byte of length. The default name ends in 27 and keeps five bytes, as do
				// endings that are not digits (counted as 0) and any exception. For example
				// "V0.1.30" gives 30 and the six-byte form.
				if (lName.length() > 2) {
					String last2Str = lName.substring(lName.length() - 2, lName.length());
					
					int intV = isNumeric(last2Str) ? Integer.valueOf(last2Str) : 0;
					Log.d("localBleVersion", "intV ="+ intV);
					if (intV > 27) {
						Log.d("localBleVersion", "bigger 27");
						data = new byte[6];
						data[0] = head;
						data[2] = (byte) (0xff & stepLenD);
						data[1] = (byte) ((0xff00 & stepLenD) >> 8);

						data[4] = (byte) (0xff & weightDe);
						data[3] = (byte) ((0xff00 & weightDe) >> 8);
						data[5] = (byte) (0xff & length);
					}
				}
			} catch (Exception e) {
			}
			
		
		writeChara(data);
	}

	/**
	 * Asks for all stored step data and then zeroes the two unfinished-hour counters, whether or
	 * not the write reached the band.
	 */
	public void syncAllStepData() {

		byte[] cmd = new byte[2];
		byte head = (byte) 0xB2;
		cmd[0] = head;
		cmd[1] = (byte) 0xFA;

		writeChara(cmd);

		preferencesEditor.putInt("unfinish_hour_step", 0);
		preferencesEditor.putInt("unfinish_hour_value", 0);
		preferencesEditor.commit();

	}

	/**
	 * Same two-byte layout as the step request with 0xB3, and no preference reset.
	 */
	public void syncAllSleepData() {
		// 命令
		byte[] cmd = new byte[2];
		cmd[0] = (byte) 0xB3;
		cmd[1] = (byte) 0xFA;

		writeChara(cmd);
	}

	/**
	 * Same two-byte layout with 0xE6; no stored counters are cleared.
	 */
	public void syncAllRateData() {
		// 命令
		byte[] cmd = new byte[2];
		cmd[0] = (byte) 0xE6;
		cmd[1] = (byte) 0xFA;

		writeChara(cmd);
	}

	// 查找手环指令
	public void findBand(int value) {
		// 0xAB reminder layout shared with the call, SMS and QQ commands: byte 4 is 1, byte 5 is
		// the low eight bits of value, and bytes 6 and 7 differ per reminder.
		byte[] cmd = new byte[8];
		cmd[0] = (byte) 0xAB;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = 1;
		cmd[5] = (byte) value;
		cmd[6] = (byte) 0x07;
		cmd[7] = (byte) 0x01;

		writeChara(cmd);
	}

	// 来电提醒
	public void sendIncallCommand(int value) {

		byte[] cmd = new byte[8];
		cmd[0] = (byte) 0xAB;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = 1;
		cmd[5] = (byte) value;
		cmd[6] = (byte) 0x02;
		cmd[7] = (byte) 0x01;
		writeChara(cmd);

	}

	public void sendOffHookCommand() {
		byte[] cmd = new byte[2];
		cmd[0] = (byte) 0xC1;
		cmd[1] = (byte) 0x04;
		writeChara(cmd);
	}

	// 关闭震动指令
	public void sendStopVibrationCommand() {
		// The same 0xAB head with every other byte zero.
		byte[] cmd = new byte[8];
		cmd[0] = (byte) 0xAB;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = 0;
		cmd[5] = 0;
		cmd[6] = 0;
		cmd[7] = 0;
		writeChara(cmd);
	}

	// 短信提醒
	public void sendSmsCommand(int value) {
		byte[] cmd = new byte[8];
		cmd[0] = (byte) 0xAB;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = 1;
		cmd[5] = (byte) value;
		cmd[6] = (byte) 0x00;
		cmd[7] = (byte) 0x00;
		writeChara(cmd);
	}

	// QQ提醒
	public void sendQQWeChatVibrationCommand(int value) {
		// Produces exactly the bytes that sendSmsCommand produces for the same value.
		byte[] cmd = new byte[8];
		cmd[0] = (byte) 0xAB;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = 1;
		cmd[5] = (byte) value;
		cmd[6] = (byte) 0x00;
		cmd[7] = (byte) 0x00;
		writeChara(cmd);
	}

	public void sendQQWeChatTypeCommand(int type) {
		byte[] cmd = new byte[2];
		cmd[0] = (byte) 0xC3;
		// For a type other than 1 or 2 the second byte stays 0 and the command is still sent.
		if(type == 1){
			cmd[1] = (byte) 0x01;
		}else if(type == 2){
			cmd[1] = (byte) 0x02;
		}

		writeChara(cmd);
	}

	public void sendToGetStepOrSleepStatus() {
		byte[] data = new byte[1];
		data[0] = (byte) 0xAA;
		writeChara(data);
	}

	public void sendToReadBLEVersion() {
		byte[] data = new byte[1];
		data[0] = (byte) 0xA1;
		writeChara(data);
	}

	public void sendToReadBLEBattery(){
		byte[] data = new byte[1];
		data[0] = (byte) 0xA2;
		writeChara(data);
	}

	public void sendToSetAlarmCommand(int VibrateCounter, byte AlarmCmdHead, int Hour, int Minute,
			boolean AlarmEnable) {
		// Hour, minute and VibrateCounter are cut to their low eight bits.
		byte hour=(byte)Hour;
		byte minute=(byte)Minute;
		byte[] cmd = new byte[9];
		if (AlarmEnable) {
			// An enabled alarm with head 0 is dropped without any write; a disabled alarm is still
			// sent, with bytes 4 to 7 zeroed.
			if (AlarmCmdHead == 0)
				return;
			cmd[0] = (byte) 0xAB;
			cmd[1] = AlarmCmdHead;
			cmd[2] = hour;
			cmd[3] = minute;
			cmd[4] = (byte) 2;
			cmd[5] = (byte) 5;
			cmd[6] = (byte) 2;
			cmd[7] = (byte) 0;
			cmd[8] = (byte) VibrateCounter;
		} else {
			cmd[0] = (byte) 0xAB;
			cmd[1] = AlarmCmdHead;
			cmd[2] = hour;
			cmd[3] = minute;
			cmd[4] = 0;
			cmd[5] = 0;
			cmd[6] = 0;
			cmd[7] = 0;
			cmd[8] = (byte) VibrateCounter;
		}
		
		writeChara(cmd);
	}
	
	/**
	 * A null name becomes "unkown". The name is encoded as GB2312 and wrapped by BLETextEncoder
	 * with language flag 1, and it is sent only if the result is non-null.
	 */
	public void sendNameToBLE(String nameSMS) {
		if (nameSMS == null)
			nameSMS = "unkown";

		byte[] subNameSMS = null;

		try {
			subNameSMS = nameSMS.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		BLETextEncoder encoder=BLETextEncoder.getInstance();
		byte[] temp=encoder.copyToCommand(subNameSMS);
		temp=encoder.addLangFlag(temp, 1);

		if (temp != null) {
			writeChara(temp);
		}
	}

	/**
	 * 把号码转换成数组发给硬件
	 *
	 * @param nameSMS
	 *            手机号码
	 * @param lang
	 *            语言标识
	 */
	public void sendNumberToBLE(String nameSMS, int lang) {
		// An empty number is replaced by a fixed digit string; lang becomes the encoder's language
		// flag.
		if (nameSMS.equals("")) {
			nameSMS = "10086";
		}

		BLETextEncoder encoder=BLETextEncoder.getInstance();
		byte[] temp=encoder.numberToCommand(nameSMS);
		temp=encoder.addLangFlag(temp, lang);
		if (temp != null) {
			writeChara(temp);
		}
	}

	public void openShakeMode(){
		byte[] cmd = new byte[2];
		// 0xC4 with 0x01 opens the mode; closeShakeMode sends the same head with 0x03.
		cmd[0] = (byte) 0xC4;
		cmd[1] = (byte) 0x01;
		writeChara(cmd);
	}

	public void closeShakeMode(){
		byte[] cmd = new byte[2];
		cmd[0] = (byte) 0xC4;
		cmd[1] = (byte) 0x03;
		writeChara(cmd);
	}

	/**
	 * 通过正则表达式来判断字符串是否只包含数字
	 */
	private boolean isNumeric(String str) {
		// The pattern also matches an empty string, but the only caller always passes two
		// characters.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	public void sendCalibratTimeoutToBLE()
	{
		byte[] cmds=new byte[5];
		// 0xAF with four 0xFF bytes; startCalibrate sends the same head with four zero bytes.
		cmds[0]=(byte) 0xAF;
		cmds[1]=(byte) 0xFF;
		cmds[2]=(byte) 0xFF;
		cmds[3]=(byte) 0xFF;
		cmds[4]=(byte) 0xFF;
		writeChara(cmds);
	}

	public void startCalibrate()
	{

		byte[] cmds=new byte[5];
		cmds[0]=(byte) 0xAF;
		cmds[1]=(byte) 0x00;
		cmds[2]=(byte) 0x00;
		cmds[3]=(byte) 0x00;
		cmds[4]=(byte) 0x00;
		writeChara(cmds);
	}

	public void deleteDevicesAllData(){

		byte[] cmd=new byte[1];
		cmd[0]=(byte) 0xAD;
		writeChara(cmd);
	}
	
	public void sendSedentaryRemindCommand(int isOpen, int leastSteps){
		byte[] cmd = new byte[7];
		cmd[0] = (byte) 0xD3;
		// 1 enables; any other value disables.
		if(isOpen == 1){
			cmd[1] = (byte) 0x01;
		}else{
			cmd[1] = (byte) 0x00;
		}
		// leastSteps is cut to one byte, so 300 is sent as 44.
		cmd[2] =(byte)(0xff & leastSteps);
		cmd[3] = (byte) 0x02;
		cmd[4] = (byte) 0x03;
		cmd[5] = (byte) 0x01;
		cmd[6] = (byte) 0x00;
		
		writeChara(cmd);
	}
	
	public void sendRateTestCommand(int testType) {
		byte[] cmd = new byte[2];
		// testType 2 sends E5 11 and 3 sends E5 00; any other value writes two zero bytes.
		if (testType == 2) {
			cmd[0] = (byte) 0xE5;
			cmd[1] = (byte) 0x11;
		} else if (testType == 3) {
			cmd[0] = (byte) 0xE5;
			cmd[1] = (byte) 0x00;
		}

		writeChara(cmd);
	}
	
}
