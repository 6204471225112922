/*
 * Dispatches messages for one CAFSwipeController on the handler's thread, turning reader replies
 * into listener callbacks. Request codes 1021, 1025 and 1069 set controller.working and start a
 * background task, while 1065 and 1066 start close and cancel tasks. A task leaves its reply in
 * controller.responseMap and posts a result code, as CardNumberTask does with 1022. Each result
 * case clears working, reads the status under tag "0000" and calls the listener. Case 1014 chains
 * into the request codes by card kind, so card detection is followed by the matching read.
 */
package garteto;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class SwipeHandler extends Handler {

  /**
   * Shared with the tasks, which reach the controller through this field and write responseMap
   * before posting back.
   */
  public final CAFSwipeController controller;

  public SwipeHandler(
    CAFSwipeController controller
  ) {
    this.controller = controller;
  }

  @Override
  public final void handleMessage(final Message message) {
    switch (message.what) {
      // Result of opening the device; untested statuses, and status 0000 without tag 01, end with
      // no callback.
      case 1014: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealOpenDevice...");
        if (tMap == null) {
          AppLog.log("CAFSwipeController", "dealOpenDevice...tMap is null");
          controller.listener.onError(1001);
          return;
        }
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
          return;
        }
        // Status 0002 ends the case with no callback, here and in the other result cases.
        if ("0002".equals(status)) {
          return;
        }
        if ("0006".equals(status)) {
          controller.listener.onTradeCancelled();
          return;
        }
        if ("0007".equals(status)) {
          controller.listener.onTradeTimeout();
          return;
        }
        if ("0000".equals(status)) {
          String cardKind = tMap.get("01");
          if (cardKind != null) {
            // tag 01 holds the card kind: 1 magnetic, 2 IC, 3 contactless
            int kind = Integer.parseInt(cardKind);
            // Tag 01 is decimal text, so "01" parses to 1; non-numeric text makes parseInt throw
            // out of handleMessage.
            if (kind == 2) {
              controller.cardType = CardType.IC_CARD;
              // working was cleared at the top of this case, so the follow-up request is posted
              // unless it has been set again since.
              if (!controller.working) {
                controller.handler.sendEmptyMessage(1025);
              }
            } else if (kind == 1) {
              controller.cardType = CardType.MAGNETIC_CARD;
              if (!controller.working) {
                controller.handler.sendEmptyMessage(1021);
              }
            } else if (kind == 3) {
              controller.cardType = CardType.RF_CARD;
              if (!controller.working) {
                controller.handler.sendEmptyMessage(1069);
              }
            } else {
              controller.listener.onError(1001);
              return;
            }
            AppLog.log("CAFSwipeController", "Key KSN number:".concat(String.valueOf(tMap.get("02"))));
            // The card type is reported now, before the queued follow-up message is handled; an
            // unknown kind returns above without reporting.
            controller.listener.onCardTypeDetected(controller.cardType);
          }
        }
        break;
      }

      // Result of the PBOC transaction step; tag 02 carries the value passed to onTransResult.
      case 1028: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealPBOCTransTwoTLV...");
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
          return;
        }
        if ("0002".equals(status)) {
          return;
        }
        if ("0003".equals(status)) {
          controller.listener.onError(2006);
          return;
        }
        String transResult = tMap.get("02");
        // DF75 and DF76 are checked one after the other, so one reply can raise two callbacks:
        // DF75 "00" with DF76 "01" gives onTransResult then onError(1009), and a reply lacking
        // both gives onError(2008) twice.
        if (tMap.containsKey("DF75")) {
          String df75 = tMap.get("DF75");
          if (df75 != null) {
            if (df75.equals("01") || df75.equals("02") || df75.equals("00")) {
              controller.listener.onTransResult(transResult);
            } else if (df75.equals("05")) {
              controller.listener.onError(1005);
            } else {
              // Any DF75 value other than 00, 01, 02 or 05 counts as failure 1006.
              controller.listener.onError(1006);
            }
          }
        } else {
          controller.listener.onError(2008);
        }
        if (tMap.containsKey("DF76")) {
          String df76 = tMap.get("DF76");
          if (df76 != null && df76.equals("01")) {
            controller.listener.onError(1009);
            return;
          }
        } else {
          controller.listener.onError(2008);
        }
        break;
      }

      // PIN result: the block from tag 01 is passed on in a new map under the key PINBLOCK.
      case 1032: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealPinBlock...");
        if (tMap == null) {
          controller.listener.onError(1001);
          return;
        }
        HashMap<String, String> pinMap = new HashMap<>();
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
          return;
        }
        if ("0002".equals(status)) {
          return;
        }
        if ("0006".equals(status)) {
          controller.listener.onTradeCancelled();
          return;
        }
        if ("0007".equals(status)) {
          controller.listener.onTradeTimeout();
          return;
        }
        String pinBlock = tMap.get("01");
        if (pinBlock == null) {
          controller.listener.onError(1001);
          return;
        }
        pinMap.put("PINBLOCK", pinBlock);
        controller.listener.onPinBlock(pinMap);
        break;
      }

      // working stays true until the task posts 1022 and that case clears it.
      case 1021:
        controller.working = true;
        new Thread(new CardNumberTask(this)).start();
        break;

      // Track data result: cardInfoMap is set to null on every failure path, so an earlier card's
      // data does not survive a failed read, and onCardInfo fires only with a complete map.
      case 1022: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        Map<String, String> resultMap = new HashMap<>();
        AppLog.log("CAFSwipeController", "getTrackInfoTLV...");
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
          resultMap = null;
        } else {
          String track2;
          String track3;
          if ("0002".equals(status)) {
            resultMap = null;
          } else if ("0003".equals(status)) {
            controller.listener.onError(2005);
            resultMap = null;
          } else if ("0005".equals(status)) {
            controller.listener.onCardReadCancelled();
            resultMap = null;
          } else {
            // Any status not tested above, including a missing one, reaches this branch and is
            // judged by tag 01, which must be "00".
            String resultCode = tMap.get("01");
            if (resultCode != null && "00".equals(resultCode)) {
              String cardNo = tMap.get("05");
              if (cardNo != null) {
                // replaceAll takes a regex and drops every uppercase F, not only trailing padding:
                // "123456FFFF" becomes "123456".
                controller.cardNumber = cardNo.replaceAll("F", "");
                resultMap.put("CARDNUMBER", controller.cardNumber);
                String expired = tMap.get("06");
                if (expired != null) {
                  resultMap.put("EXPIRED", expired);
                  String serviceFlag = tMap.get("08");

                  // The service flag in tag 08 must be present, non-empty and neither "00" nor
                  // "FF"; otherwise the read fails with onError(2002).
                  if (serviceFlag != null && serviceFlag.length() != 0 && !"00".equals(serviceFlag) && !"FF".equals(serviceFlag)) {
                    tMap.get("09");

                    track2 = tMap.get("0A");
                    if (track2 != null && track2.length() > 0) {
                      resultMap.put("TRACK2", track2);
                      // The length counts characters of the tag's string value, so a 40-character
                      // value gives "40".
                      resultMap.put("TRACK2LENGTH", String.valueOf(track2.length()));
                    }

                    track3 = tMap.get("0B");
                    // Unlike track 2, track 3 is kept even when empty, giving length "0".
                    if (track3 != null) {
                      resultMap.put("TRACK3", track3);
                      resultMap.put("TRACK3LENGTH", String.valueOf(track3.length()));
                    }

                    // Every successful read through this case marks NEEDPIN as 01.
                    resultMap.put("NEEDPIN", "01");
                  } else {
                    controller.listener.onError(2002);
                    resultMap = null;
                  }

                } else {
                  controller.listener.onError(1002);
                  resultMap = null;
                }
              } else {
                controller.listener.onError(1002);
                resultMap = null;
              }
            } else {
              controller.listener.onError(1002);
              resultMap = null;
            }
          }
        }

        controller.cardInfoMap = resultMap;
        if (controller.cardInfoMap != null) {
          controller.listener.onCardInfo(controller.cardInfoMap);
        }

        break;
      }

      // Starts the transaction task chosen for kind 2 in case 1014; return acts as break here
      // because nothing follows the switch.
      case 1025:
        controller.working = true;
        new Thread(new PbocTransTask(this)).start();
        return;

      case 1026:
        controller.working = false;
        // ICCARDFLAG marks the map as coming from an IC read; the map built in case 1022 never
        // carries it.
        controller.cardInfoMap = controller.parseIcCardInfo(controller.responseMap);
        if (controller.cardInfoMap != null) {
          controller.cardInfoMap.put("ICCARDFLAG", "01");
          controller.listener.onCardInfo(controller.cardInfoMap);
        }
        break;

      case 1001:
        controller.working = false;
        controller.listener.onDeviceConnected();
        // Device info is requested only while it is null or empty, so once it is set a later
        // connection does not ask again.
        if ("".equals(controller.deviceInfo) || controller.deviceInfo == null) {
          controller.requestDeviceInfo();
        }
        break;

      case 1002:
        controller.working = false;
        controller.listener.onDeviceConnectFailed();
        return;

      case 1003:
        controller.working = false;
        controller.listener.onDeviceConnectTimeout();
        return;

      case 1004:
        controller.working = false;
        AppLog.log("CAFSwipeController", "AFConstant.STATE_DISCONNECTED");
        controller.listener.onDeviceDisconnected();
        return;

      // The scan cases leave working untouched, as do 1065, 1066 and 1074.
      case 1063:
        AppLog.log("CAFSwipeController", "AFConstant.STATE_SCAN_SUCCESS");
        controller.listener.onScanSuccess(controller.scanResult);
        break;

      case 1064:
        AppLog.log("CAFSwipeController", "AFConstant.STATE_SCAN_OVER");
        controller.listener.onScanFinished();
        break;

      case 1065:
        // Close and cancel each run on their own thread without setting working.
        new Thread(new CloseTask(this)).start();
        break;

      case 1066:
        new Thread(new CancelTransTask(this)).start();
        break;

      // Result logged as dealMoneyBlock: only failures are reported, and a reply carrying tag 01
      // produces no callback.
      case 1068: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealMoneyBlock...");
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
          return;
        }
        if ("0002".equals(status)) {
          return;
        }
        if ("0006".equals(status)) {
          controller.listener.onTradeCancelled();
          return;
        }
        if (tMap.get("01") == null) {
          controller.listener.onError(1001);
        }
        break;
      }

      // Contactless path chosen for kind 3 in case 1014.
      case 1069:
        controller.working = true;
        new Thread(new PbocStandTransTask(this)).start();
        return;

      case 1070:
        controller.working = false;
        controller.listener.onError(3001);
        return;

      // Ends an operation silently, only clearing working.
      case 1071:
        controller.working = false;
        return;

      case 1072:
        controller.working = false;
        controller.listener.onError(1001);
        return;

      case 1073:
        controller.working = false;
        // Reset handling is delegated to a static helper on the controller with the stored reply.
        CAFSwipeController.dealCardReset(controller, controller.responseMap);
        return;

      // Only statuses 0001 and 0006 are reported, and working is not cleared here.
      case 1074: {
        AppLog.log("CAFSwipeController", "responseDataMap...");
        String status = controller.responseMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
        } else if ("0006".equals(status)) {
          controller.listener.onTradeCancelled();
        }
        break;
      }

      // Result of the transaction display step: only failure, cancel, timeout and status 0008
      // produce callbacks.
      case 1076: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealDiaplayTransResult...");
        if (tMap == null) {
          controller.listener.onError(1001);
          return;
        }
        new HashMap<String, String>();
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          controller.listener.onError(1001);
          return;
        }
        if ("0002".equals(status)) {
          return;
        }
        if ("0006".equals(status)) {
          controller.listener.onTradeCancelled();
          return;
        }
        if ("0007".equals(status)) {
          controller.listener.onTradeTimeout();
          return;
        }
        // For status 0008, isConnected is cleared before notifying, so a repeated 0008 gives
        // onDeviceDisconnected only once until the flag is set again.
        if ("0008".equals(status)) {
          AppLog.log("CAFSwipeController",
            LogHelper.startBuilder("TRADE_VALUE_EXCEPTION_BLUESOCKET_DISCONNECT, isConnected = ")
              .append(controller.isConnected).toString());
          if (controller.isConnected) {
            controller.isConnected = false;
            SwipeListener listener = controller.listener;
            if (listener != null) {
              listener.onDeviceDisconnected();
            }
          }
        }
        break;
      }

      // Firmware version check; here and in 1078 every listener call is guarded against a null
      // listener.
      case 1077: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealGetFirmwareVerOnServer...");
        SwipeListener listener = controller.listener;
        if (tMap == null) {
          AppLog.log("CAFSwipeController", "dealGetFirmwareVerOnServer...tMap is null");
          if (listener != null) {
            listener.onError(1001);
          }
          return;
        }
        String status = tMap.get("0000");
        // Status 0001 gives error 1001, and 0012, 0009, 0010 and 0011 give 1107, 1108, 1109 and
        // 1111.
        if ("0001".equals(status)) {
          if (listener != null) {
            listener.onError(1001);
          }
        } else if ("0012".equals(status)) {
          if (listener != null) {
            listener.onError(1107);
          }
        } else if ("0009".equals(status)) {
          if (listener != null) {
            listener.onError(1108);
          }
        } else if ("0010".equals(status)) {
          if (listener != null) {
            listener.onError(1109);
          }
        } else if ("0011".equals(status)) {
          if (listener != null) {
            listener.onError(1111);
          }
        } else if (!tMap.get("isNewVer").equals("false")) {
          // Reached only for other statuses, and only when isNewVer is not exactly "false", so any
          // other text counts as a new version.
          controller.firmwareKey = tMap.get("KEY");
        }
        return;
      }

      case 1078: {
        controller.working = false;
        final Map<String, String> tMap = controller.responseMap;
        AppLog.log("CAFSwipeController", "dealDownloadFirmware...");
        SwipeListener listener = controller.listener;
        if (tMap == null) {
          AppLog.log("CAFSwipeController", "dealDownloadFirmware...tMap is null");
          if (listener != null) {
            listener.onError(1001);
          }
          return;
        }
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
          if (listener != null) {
            listener.onError(1001);
          }
        } else if ("0012".equals(status)) {
          if (listener != null) {
            listener.onError(1107);
          }
        } else if ("0009".equals(status)) {
          if (listener != null) {
            listener.onError(1108);
          }
        } else if ("0010".equals(status)) {
          if (listener != null) {
            listener.onError(1109);
          }
        } else if ("0011".equals(status)) {
          if (listener != null) {
            listener.onError(1111);
          }
        } else {
          // Success is only logged with the downloaded file path; no listener call marks it.
          AppLog.log("CAFSwipeController",
            "dealDownloadFirmware\uff0cfirmwareFullPath = ".concat(String.valueOf(tMap.get("FILE_FULLPATH"))));
        }
        return;
      }

      // Unknown codes are ignored and leave working as it was.
      default:
        break;
    }
  }

}
