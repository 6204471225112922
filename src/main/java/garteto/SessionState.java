/*
 * Shares session data across the app as mutable static fields, with no locking and no lifecycle of
 * their own. Each field starts null until some caller assigns it, and keeps its value until it is
 * overwritten or the process ends.
 */
package garteto;

import com.fingpay.microatmsdk.data.KeysResponseModel;
import com.fingpay.microatmsdk.data.MerchantMasterData;
import com.fingpay.microatmsdk.data.MerchantPermissionData;
import com.fingpay.microatmsdk.data.MicroAtmTransactionResponse;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;
import com.fingpay.microatmsdk.data.TxnLimitsRespModel;

import java.util.ArrayList;

public final class SessionState {
    public static MerchantPermissionData merchantPermission;
    public static MerchantMasterData merchantMaster;
    public static ArrayList<TransactionInfoHistory> transactionHistory;
    public static KeysResponseModel keysResponse;
    public static TxnLimitsRespModel txnLimits;
    public static String sessionKey;
    public static MicroAtmTransactionResponse transactionResponse;
    public static String lastError;

}
