/*
 * Holds the constant sets for a card-terminal protocol as nested enums: transaction kinds, result
 * codes, and key, PIN, list, swipe, track, display and transport options. Enums with explicit
 * numbers store each in a field set by the constructor, while the others rely only on names and
 * ordinals.
 */
package garteto;

public final class Protocol {

	/**
	 * No explicit codes here, so each constant's ordinal is its only number and inserting or
	 * reordering constants shifts every later one; COUNTTRANSTYPECOUNT comes last, so its ordinal
	 * equals the count of constants before it.
	 */
	public enum FuncType {
		FUNC_BALANCE,
		FUNC_SALE,
		FUNC_PREAUTH,
		FUNC_AUTHSALE,
		FUNC_AUTHSALEOFF,
		FUNC_AUTHSETTLE,
		FUNC_ADDTO_PREAUTH,
		FUNC_REFUND,
		FUNC_VOID_SALE,
		FUNC_VOID_AUTHSALE,
		FUNC_VOID_AUTHSETTLE,
		FUNC_VOID_PREAUTH,
		FUNC_VOID_REFUND,
		FUNC_OFFLINE,
		FUNC_ADJUST,
		FUNC_EP_LOAD,
		FUNC_EP_PURCHASE,
		FUNC_CASH_EP_LOAD,
		FUNC_NOT_BIND_EP_LOAD,
		FUNC_INSTALMENT,
		FUNC_VOID_INSTALMENT,
		FUNC_BONUS_IIS_SALE,
		FUNC_VOID_BONUS_IIS_SALE,
		FUNC_BONUS_ALLIANCE,
		FUNC_VOID_BONUS_ALLIANCE,
		FUNC_ALLIANCE_BALANCE,
		FUNC_ALLIANCE_REFUND,
		FUNC_INTEGRALSIGNIN,
		FUNC_QPBOC,
		FUNC_EC_PURCHASE,
		FUNC_EC_LOAD,
		FUNC_EC_LOAD_CASH,
		FUNC_EC_NOT_BIND_OUT,
		FUNC_EC_NOT_BIND_IN,
		FUNC_EC_VOID_LOAD_CASH,
		FUNC_EC_REFUND,
		FUNC_EC_BALANCE,
		FUNC_APPOINTMENT_SALE,
		FUNC_VOID_APPOINTMENT_SALE,
		FUNC_MAG_LOAD_CASH,
		FUNC_MAG_LOAD_ACCOUNT,
		FUNC_PHONE_SALE,
		FUNC_VOID_PHONE_SALE,
		FUNC_REFUND_PHONE_SALE,
		FUNC_PHONE_PREAUTH,
		FUNC_VOID_PHONE_PREAUTH,
		FUNC_PHONE_AUTHSALE,
		FUNC_PHONE_AUTHSALEOFF,
		FUNC_VOID_PHONE_AUTHSALE,
		FUNC_PHONE_BALANCE,
		FUNC_ORDER_SALE,
		FUNC_VOID_ORDER_SALE,
		FUNC_ORDER_PREAUTH,
		FUNC_VOID_ORDER_PREAUTH,
		FUNC_ORDER_AUTHSALE,
		FUNC_VOID_ORDER_AUTHSALE,
		FUNC_ORDER_AUTHSALEOFF,
		FUNC_ORDER_REFUND,
		FUNC_EMV_SCRIPE,
		FUNC_EMV_REFUND,
		FUNC_PBOC_LOG,
		FUNC_LOAD_LOG,
		FUNC_REVERSAL,
		FUNC_TC,
		FUNC_SETTLE,
		COUNTTRANSTYPECOUNT
	}

	/**
	 * NOERROR is first, giving it ordinal 0; the failure constants carry no separate codes.
	 */
	public static enum ResultCode {
		NOERROR,

		CMDNOTSUPPORT,
		PARAMSERR,
		DATALENERR, PARSEDATAERR, LRCDATAERR, OTHERERR, TIMEOUT, STATUS,

		CONNFAIL, CONNDISCONNECT, CANCEL
	}

    /**
     * DEFAULT uses 255, the largest unsigned byte value, apart from the 0 to 2 load kinds.
     */
    public static enum DeviceType {
        WORKKEYLOAD(0), MAINKEYLOAD(1), KEKLOAD(2), DEFAULT(255);

        private int value;

        DeviceType(int keyType) {
            this.value = keyType;
        }
    }

	/**
	 * Each index equals its ordinal, so INDEX7 has index 7.
	 */
	public static enum PinIndex {
		INDEX0(0), INDEX1(1), INDEX2(2), INDEX3(3), INDEX4(4), INDEX5(5), INDEX6(6), INDEX7(7), INDEX8(8), INDEX9(9);

		int index;

		PinIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * These codes skip values, so they differ from ordinals; CANCEL has ordinal 2 but code 6.
	 */
	public static enum CardKind {
		OK(0), TIMEOUT(2), CANCEL(6);

		private int code;

		CardKind(int code) {
			this.code = code;
		}
	}

	public static enum DisplayMode {
		FULL(6), PART(1);

		public int value;

		DisplayMode(int value) {
			this.value = value;
		}
	}

	public static enum TradeOption {
		FORBIT(0), PERMIT(1);

		public int value;

		TradeOption(int value) {
			this.value = value;
		}
	}

	/**
	 * ListOperation and ListAction share the same names and codes, with each code equal to the
	 * ordinal plus one; ADD has ordinal 1 and code 2.
	 */
	public enum ListOperation {
		CLEAR(1), ADD(2), DELETE(3), READLIST(4), READAPPOINT(5);

		int value;

		ListOperation(int value) {
			this.value = value;
		}
	}

	public static enum ListAction {
		CLEAR(1), ADD(2), DELETE(3), READLIST(4), READAPPOINT(5);

		int value;

		ListAction(int value) {
			this.value = value;
		}
	}

	/**
	 * Codes start at 1, so each is the ordinal plus one.
	 */
	public static enum SwipeMode {
		SIGNALE(1), DOUBLE(2), DOUBLEMAG(3), SIGNALEMAG(4);

		private int value;

		SwipeMode(int value) {
			this.value = value;
		}
	}

	/**
	 * Both constants use the same names and codes as the first two SwipeMode constants.
	 */
	public static enum TrackMode {
		SIGNALE(1), DOUBLE(2);

		int value;

		TrackMode(int value) {
			this.value = value;
		}
	}

    /**
     * Each code equals its ordinal, from KEK at 0 to KEK_SM at 7.
     */
    public static enum KeyKind {
        KEK(0), MAINKEY(1), PLAINTEXT(2), KEK_SN(3), KEK_FIXED(4), KEK_DXY_TEST(5), KEK_DXY_PRODUCE(6), KEK_SM(7);

        int value;

        KeyKind(int value) {
            this.value = value;
        }
    };

    /**
     * Only names and ordinals distinguish these link types.
     */
    public static enum Transport {
		BLUETOOTH, AUDIO, BLE, HID
	}

}
