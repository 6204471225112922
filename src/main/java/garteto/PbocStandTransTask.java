/*
 * Sends one TLV read request to a device through the controller's BlueManager and passes the
 * decoded reply back to that controller. run() takes a snapshot of the trade type, money and
 * transaction-type case from owner.controller. It builds a hex TLV request, wraps it under tag 01,
 * frames it with FrameBuilder and sends it, keeping the frame in BlueManager.lastFrame. The
 * reply's status bytes decide a result code stored under key "0000". On success the returned tags
 * are packed again into a tag 55 string. On each normal return, controller.responseMap is set
 * first and then message 1026 is sent to controller.handler, so the receiver reads the map on that
 * message.
 */
package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the SwipeHandler. All request inputs are read from its controller when run() starts,
 * not when the task is built.
 */
public final class PbocStandTransTask
  implements Runnable
{
  /**
   * The only route to shared state. run() reads tradeType, money, transType and blueManager from
   * controller, and writes controller.responseMap.
   */
  public final SwipeHandler owner;
  
  public PbocStandTransTask(SwipeHandler swipeHandler)
  {
    this.owner = swipeHandler;
  }
  
  @Override
  public final void run()
  {
    // The controller fields are read once here. Changes made to them while the exchange is running
    // are not seen by this task.
    AppLog.log("CAFSwipeController", LogHelper.startBuilder("dealPBOCStandTrans before...").append(String.valueOf(this.owner.controller.tradeType)).toString());
    BlueManager blueManager = this.owner.controller.blueManager;
    // A local copy that the transTypeCase branches below may replace (with 4 or 2). The reply
    // branches then use the replaced value, while controller.tradeType stays unchanged.
    int tradeType = this.owner.controller.tradeType;
    String money = this.owner.controller.money;
    int transTypeCase = this.owner.controller.transType;
    AppLog.log("BlueManager", "dealPBOCStandTrans_RFCard...tradeType::" + tradeType + "::money::" + money + "\tTransTypeCase:" + transTypeCase);
    Map resultMap = new HashMap<>();
    // The date and time come from two separate new Date() calls, formatted by the shared static
    // formatters on BlueManager.
    String dateStr = BlueManager.dateFormat.format(new Date());
    String timeStr = BlueManager.timeFormat.format(new Date());
    String amount;
    String transType;
    String tagList;
    // Case 1 keeps tradeType as given. 4 sends a twelve-zero amount with transType "31". 2 sends
    // the formatted money with "01". 3 sends the formatted money with "20". Any other value
    // empties amount, transType and tagList, so 9F02, 9C and DF35 are all left out of the request.
    if (transTypeCase == 1)
    {
      if (tradeType == 4)
      {
        amount = "000000000000";
        transType = "31";
        tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
      }
      else if (tradeType == 2)
      {
        amount = AppLog.formatAmount(money);
        AppLog.log("BlueManager", "dealPBOCStandTrans...v2::".concat(String.valueOf(amount)));
        transType = "01";
        tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
      }
      else if (tradeType != 3)
      {
        amount = "";
        transType = "";
        tagList = "";
      }
      else
      {
        amount = AppLog.formatAmount(money);
        transType = "20";
        tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
      }
    }
    else
    {
      // In this case tagList is always set. Example: tradeType 9 formats the money, becomes 2 and
      // sends "01". Example: tradeType 31 becomes 4, sends "31" and a zero amount. Any other value
      // keeps its number with an empty amount and transType. A tradeType of 3 here therefore sends
      // no 9F02 or 9C but still reaches the tradeType 3 branch of the reply.
      tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
      if (tradeType != 0 && tradeType != 1 && tradeType != 9 && tradeType != 20)
      {
        if (tradeType != 30 && tradeType != 31)
        {
          amount = "";
          transType = "";
        }
        else
        {
          tradeType = 4;
          transType = "31";
          amount = "000000000000";
        }
      }
      else
      {
        amount = AppLog.formatAmount(money);
        tradeType = 2;
        transType = "01";
      }
    }
    // Date (9A), time (9F21), amount (9F02), transaction type (9C) and tag list (DF35) are dropped
    // when empty. 9F03 with twelve zeros and DF7C, DF70, DF71, DF72, DF73 are always present, in
    // this fixed order. A zero amount is not empty, so the tradeType 4 path still sends 9F02.
    String tlvStr = (dateStr != null && !"".equals(dateStr) ? BlueManager.buildLengthTlv("9A", dateStr) : "")
        + (timeStr != null && !"".equals(timeStr) ? BlueManager.buildLengthTlv("9F21", timeStr) : "")
        + (amount != null && !"".equals(amount) ? BlueManager.buildLengthTlv("9F02", amount) : "") + BlueManager.buildLengthTlv("9F03", "000000000000")
        + ("".equals(transType) ? "" : BlueManager.buildLengthTlv("9C", transType)) + BlueManager.buildLengthTlv("DF7C", "01") + BlueManager.buildLengthTlv("DF70", "00") + BlueManager.buildLengthTlv("DF71", "06")
        + BlueManager.buildLengthTlv("DF72", "01") + BlueManager.buildLengthTlv("DF73", "00") + ("".equals(tagList) ? "" : BlueManager.buildLengthTlv("DF35", tagList));
    AppLog.log("BlueManager", "tlvStr::".concat(String.valueOf(tlvStr)));
    // The whole TLV string becomes the value of one outer tag 01 before it is converted from hex
    // to bytes.
    byte[] frameData = AppLog.hexToBytes(BlueManager.buildLengthTlv("01", tlvStr));
    // The frame is stored on the shared BlueManager before sending and uses that manager's current
    // sequence value. It is built with two fixed char arguments.
    blueManager.lastFrame = FrameBuilder.buildFrame('\034', '\b', blueManager.sequence, frameData);
    // A null reply is handled at the end of this chain and gives code "0001".
    byte[] response = blueManager.sendBytes(blueManager.lastFrame, 0);
    LogHelper.logBytes(response, LogHelper.startBuilder("receiveRes::"), "BlueManager");
    Map tlvMap;
    if (response != null)
    {
      // a bare "07" status answer
      if (response.length == 2 && response[0] == 48 && response[1] == 55)
      {
        resultMap.put("0000", "0002");
      }
      else
      {
        String errorCode;
        // The reply needs at least six bytes so that indexes 4 and 5 can be read as a
        // two-character status. Replies shorter than that, other than the bare "07", give "0001".
        if (response.length > 5)
        {
          byte status1 = response[4];
          byte status2 = response[5];
          // status "00": the TLV payload follows the 6 header bytes
          if (status1 == 48 && status2 == 48)
          {
            resultMap.put("0000", "0000");
            // The payload is everything after the six-byte header. Example: a 20-byte reply gives
            // a 14-byte payload.
            int payloadLength = response.length - 6;
            byte[] payload = new byte[payloadLength];
            System.arraycopy(response, 6, payload, 0, payloadLength);
            // Only the first parsed entry is used. Its value is itself a hex string of nested
            // TLVs, which is converted to bytes and parsed again into a tag map.
            ArrayList<TlvEntry> entries = AppLog.parseTlv(payload);
            if (entries == null)
            {
              resultMap.put("0000", "0001");
            }
            else
            {
              String value = entries.get(0).value;
              if (value != null && !"".equals(value))
              {
                tlvMap = AppLog.toTagMap(AppLog.parseTlv(AppLog.hexToBytes(value)));
                // More than one tag is needed to build the full result. A null map or a map with a
                // single tag falls through to the DF75 check below.
                if (tlvMap != null && tlvMap.size() > 1)
                {
                  // Tag 57 is always present in the result, as an empty string when the reply
                  // lacks it.
                  tlvMap.put("57", tlvMap.get("57") == null ? "" : (String) tlvMap.get("57"));
                  // Takes the first six characters of tag 5A, or "" when 5A is absent. The
                  // branches below replace it with tag 42 when 42 is present and not empty.
                  String panPrefix = tlvMap.get("5A") == null ? "" : ((String) tlvMap.get("5A")).substring(0, 6);
                  String expiryDate;
                  String icData;
                  // All three building branches write the same tags in the same order. They differ
                  // only in local layout, and the replaced tradeType picks the branch.
                  if (tradeType == 4)
                  {
                    String tag82;
                    if (tlvMap.get("82") == null) {
                      tag82 = "";
                    } else {
                      tag82 = (String) tlvMap.get("82");
                    }
                    String tag84 = tlvMap.get("84") == null ? "" : (String) tlvMap.get("84");
                    String tag95 = tlvMap.get("95") == null ? "" : (String) tlvMap.get("95");
                    String tag9A;
                    if (tlvMap.get("9A") == null) {
                      tag9A = "";
                    } else {
                      tag9A = (String) tlvMap.get("9A");
                    }
                    String tag9C = tlvMap.get("9C") == null ? "" : (String) tlvMap.get("9C");
                    String tag5F2A = tlvMap.get("5F2A") == null ? "" : (String) tlvMap.get("5F2A");
                    String tag9F02 = tlvMap.get("9F02") == null ? "" : (String) tlvMap.get("9F02");
                    String tag9F03 = tlvMap.get("9F03") == null ? "" : (String) tlvMap.get("9F03");
                    String tag9F10;
                    if (tlvMap.get("9F10") == null) {
                      tag9F10 = "";
                    } else {
                      tag9F10 = (String) tlvMap.get("9F10");
                    }
                    String tag9F1A = tlvMap.get("9F1A") == null ? "" : (String) tlvMap.get("9F1A");
                    String tag9F26 = tlvMap.get("9F26") == null ? "" : (String) tlvMap.get("9F26");
                    String tag9F27 = tlvMap.get("9F27") == null ? "" : (String) tlvMap.get("9F27");
                    String tag9F33 = tlvMap.get("9F33") == null ? "" : (String) tlvMap.get("9F33");
                    String tag9F34 = tlvMap.get("9F34") == null ? "" : (String) tlvMap.get("9F34");
                    String tag9F36 = tlvMap.get("9F36") == null ? "" : (String) tlvMap.get("9F36");
                    String tag9F37;
                    if (tlvMap.get("9F37") == null) {
                      tag9F37 = "";
                    } else {
                      tag9F37 = (String) tlvMap.get("9F37");
                    }
                    String tag9F35 = tlvMap.get("9F35") == null ? "" : (String) tlvMap.get("9F35");
                    String tag9F41 = tlvMap.get("9F41") == null ? "" : (String) tlvMap.get("9F41");
                    String tag9F06 = tlvMap.get("9F06") == null ? "" : (String) tlvMap.get("9F06");
                    String tag9F07 = tlvMap.get("9F07") == null ? "" : (String) tlvMap.get("9F07");
                    // A non-empty tag 42 from the reply replaces the 5A prefix in the tag 42 slot
                    // of the packed data.
                    if (tlvMap.get("42") != null && !"".equals(tlvMap.get("42"))) {
                      panPrefix = (String) tlvMap.get("42");
                    }
                    String tag9F08 = tlvMap.get("9F08") == null ? "" : (String) tlvMap.get("9F08");
                    String tag9F09 = tlvMap.get("9F09") == null ? "" : (String) tlvMap.get("9F09");
                    String tag5F34 = tlvMap.get("5F34") == null ? "" : (String) tlvMap.get("5F34");
                    if (tlvMap.get("5F24") == null) {
                      expiryDate = "";
                    } else {
                      // Only the first four characters of 5F24 are kept, and this shortened value
                      // later replaces the raw 5F24 in the result.
                      expiryDate = ((String) tlvMap.get("5F24")).substring(0, 4);
                    }
                    // Each tag is encoded again with buildTlv, and a missing tag is passed as "".
                    // A fixed 9F1E literal is always appended at the end.
                    icData = BlueManager.buildTlv("9F33", tag9F33) + BlueManager.buildTlv("95", tag95) + BlueManager.buildTlv("9F1A", tag9F1A) + BlueManager.buildTlv("9A", tag9A)
                        + BlueManager.buildTlv("9F37", tag9F37) + BlueManager.buildTlv("82", tag82) + BlueManager.buildTlv("9F36", tag9F36)
                        + BlueManager.buildTlv("9F26", tag9F26) + BlueManager.buildTlv("9F10", tag9F10) + BlueManager.buildTlv("9C", tag9C)
                        + BlueManager.buildTlv("9F02", tag9F02) + BlueManager.buildTlv("5F2A", tag5F2A) + BlueManager.buildTlv("9F03", tag9F03)
                        + BlueManager.buildTlv("9F34", tag9F34) + BlueManager.buildTlv("9F27", tag9F27) + BlueManager.buildTlv("84", tag84)
                        + BlueManager.buildTlv("9F35", tag9F35) + BlueManager.buildTlv("9F41", tag9F41) + BlueManager.buildTlv("9F06", tag9F06)
                        + BlueManager.buildTlv("9F07", tag9F07) + BlueManager.buildTlv("42", panPrefix) + BlueManager.buildTlv("9F08", tag9F08) + BlueManager.buildTlv("9F09", tag9F09)
                        + BlueManager.buildTlv("5F34", tag5F34) + "9F1E083132333435363738";
                  }
                  else
                  {
                    StringBuilder builder;
                    String lastTlv;
                    if (tradeType == 2)
                    {
                      String tag82;
                      if (tlvMap.get("82") == null) {
                        tag82 = "";
                      } else {
                        tag82 = (String) tlvMap.get("82");
                      }
                      String tag84 = tlvMap.get("84") == null ? "" : (String) tlvMap.get("84");
                      String tag95 = tlvMap.get("95") == null ? "" : (String) tlvMap.get("95");
                      String tag9A;
                      if (tlvMap.get("9A") == null) {
                        tag9A = "";
                      } else {
                        tag9A = (String) tlvMap.get("9A");
                      }
                      String tag9C = tlvMap.get("9C") == null ? "" : (String) tlvMap.get("9C");
                      String tag5F2A = tlvMap.get("5F2A") == null ? "" : (String) tlvMap.get("5F2A");
                      String tag9F02;
                      if (tlvMap.get("9F02") == null) {
                        tag9F02 = "";
                      } else {
                        tag9F02 = (String) tlvMap.get("9F02");
                      }
                      String tag9F03 = tlvMap.get("9F03") == null ? "" : (String) tlvMap.get("9F03");
                      String tag9F10;
                      if (tlvMap.get("9F10") == null) {
                        tag9F10 = "";
                      } else {
                        tag9F10 = (String) tlvMap.get("9F10");
                      }
                      String tag9F1A = tlvMap.get("9F1A") == null ? "" : (String) tlvMap.get("9F1A");
                      String tag9F26;
                      if (tlvMap.get("9F26") == null) {
                        tag9F26 = "";
                      } else {
                        tag9F26 = (String) tlvMap.get("9F26");
                      }
                      String tag9F27 = tlvMap.get("9F27") == null ? "" : (String) tlvMap.get("9F27");
                      String tag9F33 = tlvMap.get("9F33") == null ? "" : (String) tlvMap.get("9F33");
                      String tag9F34 = tlvMap.get("9F34") == null ? "" : (String) tlvMap.get("9F34");
                      String tag9F36 = tlvMap.get("9F36") == null ? "" : (String) tlvMap.get("9F36");
                      String tag9F37;
                      if (tlvMap.get("9F37") == null) {
                        tag9F37 = "";
                      } else {
                        tag9F37 = (String) tlvMap.get("9F37");
                      }
                      String tag9F35 = tlvMap.get("9F35") == null ? "" : (String) tlvMap.get("9F35");
                      String tag9F41 = tlvMap.get("9F41") == null ? "" : (String) tlvMap.get("9F41");
                      expiryDate = tlvMap.get("5F24") == null ? ""
                          : ((String) tlvMap.get("5F24")).substring(0, 4);
                      String tag9F06 = tlvMap.get("9F06") == null ? "" : (String) tlvMap.get("9F06");
                      String tag9F07 = tlvMap.get("9F07") == null ? "" : (String) tlvMap.get("9F07");
                      // Same rule as the tradeType 4 branch: tag 42 when it is present and not
                      // empty, otherwise the six-character 5A prefix.
                      String tag42 = tlvMap.get("42") != null && !"".equals(tlvMap.get("42")) ? (String) tlvMap.get("42") : panPrefix;
                      String tag9F08 = tlvMap.get("9F08") == null ? "" : (String) tlvMap.get("9F08");
                      String tag9F09 = tlvMap.get("9F09") == null ? "" : (String) tlvMap.get("9F09");
                      String tag5F34;
                      if (tlvMap.get("5F34") == null) {
                        tag5F34 = "";
                      } else {
                        tag5F34 = (String) tlvMap.get("5F34");
                      }
                      builder = new StringBuilder().append(BlueManager.buildTlv("9F33", tag9F33))
                          .append(BlueManager.buildTlv("95", tag95)).append(BlueManager.buildTlv("9F1A", tag9F1A))
                          .append(BlueManager.buildTlv("9A", tag9A)).append(BlueManager.buildTlv("9F37", tag9F37))
                          .append(BlueManager.buildTlv("82", tag82)).append(BlueManager.buildTlv("9F36", tag9F36))
                          .append(BlueManager.buildTlv("9F26", tag9F26)).append(BlueManager.buildTlv("9F10", tag9F10))
                          .append(BlueManager.buildTlv("9C", tag9C)).append(BlueManager.buildTlv("9F02", tag9F02))
                          .append(BlueManager.buildTlv("5F2A", tag5F2A)).append(BlueManager.buildTlv("9F03", tag9F03))
                          .append(BlueManager.buildTlv("9F34", tag9F34)).append(BlueManager.buildTlv("9F27", tag9F27))
                          .append(BlueManager.buildTlv("84", tag84)).append(BlueManager.buildTlv("9F35", tag9F35))
                          .append(BlueManager.buildTlv("9F41", tag9F41)).append(BlueManager.buildTlv("9F06", tag9F06))
                          .append(BlueManager.buildTlv("9F07", tag9F07)).append(BlueManager.buildTlv("42", tag42))
                          .append(BlueManager.buildTlv("9F08", tag9F08)).append(BlueManager.buildTlv("9F09", tag9F09));
                      // 5F34 is the last encoded tag, followed by the same fixed 9F1E literal as
                      // the other branches.
                      lastTlv = BlueManager.buildTlv("5F34", tag5F34);
                      icData = builder.append(lastTlv).append("9F1E083132333435363738").toString();
                    }
                    else if (tradeType != 3)
                    {
                      // Trade types other than 2, 3 and 4 still succeed, but tags 55 and 5F24 are
                      // stored as empty strings.
                      expiryDate = "";
                      icData = "";
                    }
                    else
                    {
                      String tag82 = tlvMap.get("82") == null ? "" : (String) tlvMap.get("82");
                      String tag84 = tlvMap.get("84") == null ? "" : (String) tlvMap.get("84");
                      String tag95 = tlvMap.get("95") == null ? "" : (String) tlvMap.get("95");
                      String tag9A = tlvMap.get("9A") == null ? "" : (String) tlvMap.get("9A");
                      String tag9C = tlvMap.get("9C") == null ? "" : (String) tlvMap.get("9C");
                      String tag5F2A = tlvMap.get("5F2A") == null ? "" : (String) tlvMap.get("5F2A");
                      String tag9F02;
                      if (tlvMap.get("9F02") == null) {
                        tag9F02 = "";
                      } else {
                        tag9F02 = (String) tlvMap.get("9F02");
                      }
                      String tag9F03 = tlvMap.get("9F03") == null ? "" : (String) tlvMap.get("9F03");
                      String tag9F10 = tlvMap.get("9F10") == null ? "" : (String) tlvMap.get("9F10");
                      String tag9F1A;
                      if (tlvMap.get("9F1A") == null) {
                        tag9F1A = "";
                      } else {
                        tag9F1A = (String) tlvMap.get("9F1A");
                      }
                      String tag9F26;
                      if (tlvMap.get("9F26") == null) {
                        tag9F26 = "";
                      } else {
                        tag9F26 = (String) tlvMap.get("9F26");
                      }
                      String tag9F27 = tlvMap.get("9F27") == null ? "" : (String) tlvMap.get("9F27");
                      String tag9F33 = tlvMap.get("9F33") == null ? "" : (String) tlvMap.get("9F33");
                      String tag9F34 = tlvMap.get("9F34") == null ? "" : (String) tlvMap.get("9F34");
                      String tag9F36;
                      if (tlvMap.get("9F36") == null) {
                        tag9F36 = "";
                      } else {
                        tag9F36 = (String) tlvMap.get("9F36");
                      }
                      String tag9F37 = tlvMap.get("9F37") == null ? "" : (String) tlvMap.get("9F37");
                      String tag9F35 = tlvMap.get("9F35") == null ? "" : (String) tlvMap.get("9F35");
                      String tag9F41 = tlvMap.get("9F41") == null ? "" : (String) tlvMap.get("9F41");
                      if (tlvMap.get("5F24") == null) {
                        expiryDate = "";
                      } else {
                        expiryDate = ((String) tlvMap.get("5F24")).substring(0, 4);
                      }
                      String tag9F06 = tlvMap.get("9F06") == null ? "" : (String) tlvMap.get("9F06");
                      String tag9F07 = tlvMap.get("9F07") == null ? "" : (String) tlvMap.get("9F07");
                      // Chooses tag 42 the same way as the tradeType 2 branch.
                      String tag42 = tlvMap.get("42") != null && !"".equals(tlvMap.get("42")) ? (String) tlvMap.get("42") : panPrefix;
                      String tag9F08 = tlvMap.get("9F08") == null ? "" : (String) tlvMap.get("9F08");
                      String tag9F09 = tlvMap.get("9F09") == null ? "" : (String) tlvMap.get("9F09");
                      String tag5F34;
                      if (tlvMap.get("5F34") == null) {
                        tag5F34 = "";
                      } else {
                        tag5F34 = (String) tlvMap.get("5F34");
                      }
                      builder = new StringBuilder().append(BlueManager.buildTlv("9F33", tag9F33))
                          .append(BlueManager.buildTlv("95", tag95)).append(BlueManager.buildTlv("9F1A", tag9F1A))
                          .append(BlueManager.buildTlv("9A", tag9A)).append(BlueManager.buildTlv("9F37", tag9F37))
                          .append(BlueManager.buildTlv("82", tag82)).append(BlueManager.buildTlv("9F36", tag9F36))
                          .append(BlueManager.buildTlv("9F26", tag9F26)).append(BlueManager.buildTlv("9F10", tag9F10))
                          .append(BlueManager.buildTlv("9C", tag9C)).append(BlueManager.buildTlv("9F02", tag9F02))
                          .append(BlueManager.buildTlv("5F2A", tag5F2A)).append(BlueManager.buildTlv("9F03", tag9F03))
                          .append(BlueManager.buildTlv("9F34", tag9F34)).append(BlueManager.buildTlv("9F27", tag9F27))
                          .append(BlueManager.buildTlv("84", tag84)).append(BlueManager.buildTlv("9F35", tag9F35))
                          .append(BlueManager.buildTlv("9F41", tag9F41)).append(BlueManager.buildTlv("9F06", tag9F06))
                          .append(BlueManager.buildTlv("9F07", tag9F07)).append(BlueManager.buildTlv("42", tag42))
                          .append(BlueManager.buildTlv("9F08", tag9F08)).append(BlueManager.buildTlv("9F09", tag9F09));
                      lastTlv = BlueManager.buildTlv("5F34", tag5F34);
                      icData = builder.append(lastTlv).append("9F1E083132333435363738").toString();
                    }
                  }
                  // Writing 5F24 here overwrites the full expiry from the reply with its
                  // four-character form (or "").
                  tlvMap.put("55", icData);
                  tlvMap.put("5F24", expiryDate);
                  // resultMap already holds "0000" → "0000". The reply's tags, the normalised 57,
                  // the packed 55 and the shortened 5F24 are merged into it.
                  resultMap.putAll(tlvMap);
                }
                else
                {
                  // A map without enough tags but containing DF75 is handed over unchanged, with
                  // no "0000" code added. The method returns early, skipping the common ending, so
                  // both steps are repeated here in the same order.
                  if (tlvMap != null && tlvMap.containsKey("DF75"))
                  {
                    this.owner.controller.responseMap = tlvMap;
                    this.owner.controller.handler.sendEmptyMessage(1026);
                    return;
                  }
                  resultMap.put("0000", "0001");
                }
              }
              else
              {
                resultMap.put("0000", "0001");
              }
            }
          }
          else
          {
            // Status bytes are ASCII digits. "07" maps to "0002", "02" or "06" maps to "0003", and
            // any other status maps to "0001".
            if (status1 == 48 && status2 == 55)
            {
              errorCode = "0002";
            }
            else if (status1 == 48 && status2 == 50 || status1 == 48 && status2 == 54)
            {
              errorCode = "0003";
            }
            else
            {
              errorCode = "0001";
            }
            resultMap.put("0000", errorCode);
          }
        }
        else
        {
          resultMap.put("0000", "0001");
        }
      }
    }
    else
    {
      resultMap.put("0000", "0001");
    }
    // responseMap must be assigned before the message is sent, because the 1026 message carries no
    // data of its own.
    tlvMap = resultMap;
    this.owner.controller.responseMap = tlvMap;
    this.owner.controller.handler.sendEmptyMessage(1026);
  }
}
