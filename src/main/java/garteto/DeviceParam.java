/*
 * Names the device parameters as enum constants. Each trailing number equals the constant's
 * ordinal(), so a constant inserted anywhere but the end shifts every later number.
 */
package garteto;

public enum DeviceParam {
    DeviceParamTrmnlNo, // 0
    DeviceParamMerchNo, // 1
    DeviceParamBatchNo, // 2
    DeviceParamFlowNo, // 3
    DeviceParamSignFlag, // 4
    DeviceParamSettleFlag, // 5
    // 参数
    DeviceParamParamterVersion, // 6
    DeviceParamParamterTaskId, // 7
    DeviceParamSoftVersion, // 8
    DeviceParamSoftTaskId, // 9
    DeviceParamMerchNm, // 10
    DeviceParamDebitTotalAmount, // 11
    DeviceParamDebitTotalCount, // 12
    DeviceParamCreditTotalAmount, // 13
    DeviceParamCreditTotalCount, // 14
    DeviceParamSignedDate, // 15
    DeviceParamLastOrderPrintStatus, // 16
    DeviceParamMerchCode, // 17
    DeviceParamPosYear, // 18
    DeviceParamUpadteUrl, // 19
    DeviceParamPosDate, // 20
    DeviceParamUnconfirmRecord, // 21
    DeviceParamTmsFlag, // 22
    /**
     * Adding new parameters after this last constant leaves every existing ordinal unchanged.
     */
    DeviceParamPosSN, // 23
}
