package com.yc.peddemo.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.yc.peddemo.utils.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WriteCommandToBLETest {
	private AppHarness harness;
	private WriteCommandToBLE commands;

	@Before
	public void setUp() {
		harness = new AppHarness();
		harness.connect();
		commands = new WriteCommandToBLE(harness.app);
	}

	/**
	 * A command that writes nothing leaves the previous frame in place, so this also catches
	 * commands that were skipped.
	 */
	private void assertFrame(String expected, Runnable command) {
		command.run();
		assertEquals(expected, hex(harness.band.lastFrame()));
	}

	private static String hex(byte[] frame) {
		StringBuilder sb = new StringBuilder();
		for (byte b : frame) {
			sb.append(String.format("%02X ", b));
		}
		// The format leaves a space after every byte, so trim drops the last one.
		return sb.toString().trim();
	}

	@Test
	public void bandCommandsAreWrittenAsTheirFrames() {
		assertFrame("A9 00 49 00 41", () -> commands.sendStepLenAndWeightToBLE(175, 65, 70));
		assertFrame("B2 FA", commands::syncAllStepData);
		assertFrame("B3 FA", commands::syncAllSleepData);
		assertFrame("E6 FA", commands::syncAllRateData);
		assertFrame("AB 00 00 00 01 03 07 01", () -> commands.findBand(3));
		assertFrame("AB 00 00 00 01 05 02 01", () -> commands.sendIncallCommand(5));
		assertFrame("AB 00 00 00 01 02 00 00", () -> commands.sendSmsCommand(2));
		assertFrame("AB 00 00 00 01 04 00 00", () -> commands.sendQQWeChatVibrationCommand(4));
		assertFrame("C3 02", () -> commands.sendQQWeChatTypeCommand(2));
		assertFrame("C1 04", commands::sendOffHookCommand);
		assertFrame("AB 00 00 00 00 00 00 00", commands::sendStopVibrationCommand);
		assertFrame("AA", commands::sendToGetStepOrSleepStatus);
		assertFrame("A1", commands::sendToReadBLEVersion);
		assertFrame("A2", commands::sendToReadBLEBattery);
		assertFrame("C4 01", commands::openShakeMode);
		assertFrame("C4 03", commands::closeShakeMode);
		assertFrame("AF 00 00 00 00", commands::startCalibrate);
		assertFrame("AF FF FF FF FF", commands::sendCalibratTimeoutToBLE);
		assertFrame("AD", commands::deleteDevicesAllData);
		// The 300 comes out as the two bytes 01 2C, high byte first.
		assertFrame("D3 01 2C 02 03 01 00", () -> commands.sendSedentaryRemindCommand(1, 300));
		assertFrame("E5 11", () -> commands.sendRateTestCommand(2));
		assertFrame("E5 00", () -> commands.sendRateTestCommand(3));
	}

	@Test
	public void stepLengthFrameGainsTheLengthByteAfterVersion27() {
		harness.app.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit()
				.putString("img_local_version_name", "V0.1.28").commit();

		// A fresh writer is built after the version V0.1.28 is saved. Its frame gains a sixth
		// byte, 0x46 = 70, the third argument.
		assertFrame("A9 00 49 00 41 46", () -> new WriteCommandToBLE(harness.app).sendStepLenAndWeightToBLE(175, 65, 70));
	}

	@Test
	public void alarmIsSentEnabledOrDisabledAndNotAtAllForTypeZero() {
		// Hour 7 and minute 30 appear as 07 and 1E.
		assertFrame("AB 01 07 1E 02 05 02 00 03", () -> commands.sendToSetAlarmCommand(3, (byte) 1, 7, 30, true));
		assertFrame("AB 02 08 00 00 00 00 00 03", () -> commands.sendToSetAlarmCommand(3, (byte) 2, 8, 0, false));
		// Type 0 writes nothing, so the frame from the line above is still the last one.
		assertFrame("AB 02 08 00 00 00 00 00 03", () -> commands.sendToSetAlarmCommand(3, (byte) 0, 9, 0, true));
	}

	@Test
	public void callerNameAndNumberAreSentAsTextFrames() {
		assertFrame("C5 01 4C 69 20 4C 65 69", () -> commands.sendNameToBLE("Li Lei"));
		assertFrame("C5 00 31 33 38 30 30", () -> commands.sendNumberToBLE("13800", 0));
	}

	@Test
	public void missingNameOrNumberIsReplacedAndALongNameIsCutToOneWrite() {
		// A null name is replaced with fixed text after the C5 01 header.
		assertFrame("C5 01 75 6E 6B 6F 77 6E", () -> commands.sendNameToBLE(null));
		assertFrame("C5 02 31 30 30 38 36", () -> commands.sendNumberToBLE("", 2));

		byte[] name = new byte[30];
		Arrays.fill(name, (byte) 'a');
		commands.sendNameToBLE(new String(name));
		// The 30-character name is cut so the whole frame fits in 20 bytes.
		assertEquals(20, harness.band.lastFrame().length);
	}
}
