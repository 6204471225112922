/*
 * Builds a table of fixed-width fields, one per device parameter, packed back to back. Each entry
 * stores its length, its byte offset and a third value (4 for the amount and count fields, 0 for
 * the rest).
 */
package garteto;

import static garteto.DeviceParam.*;

import java.util.HashMap;

/**
 * 设备参数的帮助类.
 * 
 */
public final class DeviceParamLayout {

	private static String TAG = "DeviceParamterHelper";
	/**
	 * 每一个参数对应的说明.
	 */
	private HashMap<DeviceParam, int[]> layouts = new HashMap<DeviceParam, int[]>();
	/**
	 * 偏移量.
	 */
	private int offset = 0;

	/**
	 * 创建出来.
	 */
	public DeviceParamLayout() {

		// Offsets build up in call order: TrmnlNo takes 0–7, MerchNo starts at 8, BatchNo at 23.
		// Reordering or inserting a call shifts every later field.
		addParam(DeviceParamTrmnlNo, 8, 0);
		addParam(DeviceParamMerchNo, 15, 0);
		addParam(DeviceParamBatchNo, 6, 0);
		addParam(DeviceParamFlowNo, 6, 0);
		addParam(DeviceParamSignFlag, 1, 0);
		addParam(DeviceParamSettleFlag, 1, 0);
		addParam(DeviceParamParamterVersion, 16, 0);
		addParam(DeviceParamParamterTaskId, 8, 0);
		addParam(DeviceParamSoftVersion, 11, 0);
		addParam(DeviceParamSoftTaskId, 8, 0);
		addParam(DeviceParamMerchNm, 60, 0);
		addParam(DeviceParamDebitTotalAmount, 4, 4);
		addParam(DeviceParamDebitTotalCount, 4, 4);
		addParam(DeviceParamCreditTotalAmount, 4, 4);
		addParam(DeviceParamCreditTotalCount, 4, 4);
		addParam(DeviceParamSignedDate, 14, 0);
		addParam(DeviceParamLastOrderPrintStatus, 1, 0);
		addParam(DeviceParamMerchCode, 11, 0);
		addParam(DeviceParamPosYear, 4, 0);
		addParam(DeviceParamUpadteUrl, 64, 0);/* 程序更新地址 */
		addParam(DeviceParamPosDate, 14, 0);
		addParam(DeviceParamUnconfirmRecord, 4, 4);
		addParam(DeviceParamTmsFlag, 1, 0);
		addParam(DeviceParamPosSN, 30, 0);
	}

	private void addParam(final DeviceParam p,
			final int length, final int report) {
		// Entries are {length, offset, report}. A parameter added twice keeps the last entry, but
		// offset still grows by both lengths.
		layouts.put(p, new int[] { length, offset, report });
		offset += length;
	}
}
