package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/* 运行实体，处理PBOC标准交易 */
public final class PbocTransTask implements Runnable {
    public final SwipeHandler owner;

    public PbocTransTask(SwipeHandler swipeHandler) {
        this.owner = swipeHandler;
    }

    private void runTask() {
        AppLog.i("CAFSwipeController", LogHelper.startBuilder("dealPBOCStandTrans before...").append(String.valueOf(this.owner.controller.tradeType)).toString());
        BlueManager blueManager = this.owner.controller.blueManager;
        int tradeType = this.owner.controller.tradeType;
        String money = this.owner.controller.money;
        int transType = this.owner.controller.transType;
        AppLog.i("BlueManager", "dealPBOCStandTrans...tradeType::" + tradeType + "::money::" + money + "\tTransTypeCase:" + transType);
        Map<String, String> resultMap = new HashMap<>();
        String date = BlueManager.dateFormat.format(new Date());
        String time = BlueManager.timeFormat.format(new Date());
        String amount;
        String transCode;
        String tagList;
        if (transType == 1) {
            if (tradeType == 4) {
                amount = "000000000000";
                transCode = "31";
                tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
            } else if (tradeType == 2) {
                amount = AppLog.formatAmount(money);
                AppLog.i("BlueManager", "dealPBOCStandTrans...v2::".concat(String.valueOf(amount)));
                transCode = "01";
                tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
            } else if (tradeType != 3) {
                amount = "";
                transCode = "";
                tagList = "";
            } else {
                amount = AppLog.formatAmount(money);
                transCode = "20";
                tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
            }
        } else {
            tagList = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F099B";
            if (tradeType != 0 && tradeType != 1 && tradeType != 9 && tradeType != 20) {
                if (tradeType != 30 && tradeType != 31) {
                    amount = "";
                    transCode = "";
                } else {
                    tradeType = 4;
                    transCode = "31";
                    amount = "000000000000";
                }
            } else {
                amount = AppLog.formatAmount(money);
                tradeType = 2;
                transCode = "01";
            }
        }
        String tlvStr = (date != null && !"".equals(date) ? BlueManager.buildLengthTlv("9A", date) : "")
                + (time != null && !"".equals(time) ? BlueManager.buildLengthTlv("9F21", time) : "")
                + (amount != null && !"".equals(amount) ? BlueManager.buildLengthTlv("9F02", amount) : "") + BlueManager.buildLengthTlv("9F03", "000000000000")
                + ("".equals(transCode) ? "" : BlueManager.buildLengthTlv("9C", transCode)) + BlueManager.buildLengthTlv("DF7C", "01") + BlueManager.buildLengthTlv("DF70", "00") + BlueManager.buildLengthTlv("DF71", "06")
                + BlueManager.buildLengthTlv("DF72", "01") + BlueManager.buildLengthTlv("DF73", "00") + ("".equals(tagList) ? "" : BlueManager.buildLengthTlv("DF35", tagList));
        AppLog.i("BlueManager", "tlvStr::".concat(String.valueOf(tlvStr)));
        byte[] request = AppLog.hexToBytes(BlueManager.buildLengthTlv("01", tlvStr));
        blueManager.lastFrame = FrameBuilder.buildFrame('\u001c', '\u0005', blueManager.sequence, request);
        byte[] response = blueManager.sendBytes(blueManager.lastFrame, 0);
        LogHelper.logBytes(response, LogHelper.startBuilder("receiveRes::"), "BlueManager");
        if (response != null) {
            if (response.length == 2 && response[0] == 48 && response[1] == 55) {
                resultMap.put("0000", "0002");
            } else if (response.length > 5) {
                // 第5、6字节为响应状态码
                byte status1 = response[4];
                byte status2 = response[5];
                if (status1 == 48 && status2 == 48) {
                    resultMap.put("0000", "0000");
                    int dataLength = response.length - 6;
                    byte[] data = new byte[dataLength];
                    System.arraycopy(response, 6, data, 0, dataLength);
                    ArrayList<TlvEntry> entries = AppLog.parseTlv(data);
                    if (entries == null) {
                        resultMap.put("0000", "0001");
                    } else {
                        String value = entries.get(0).value;
                        if (value != null && !"".equals(value)) {
                            Map<String, String> cardData = AppLog.toTagMap(AppLog.parseTlv(AppLog.hexToBytes(value)));
                            if (cardData != null && cardData.size() > 1) {
                                cardData.put("57", cardData.get("57") == null ? "" : cardData.get("57"));
                                String tag42 = cardData.get("5A") == null ? "" : cardData.get("5A").substring(0, 6);
                                String expiry;
                                String field55;
                                if (tradeType == 4) {
                                    String tag82 = cardData.get("82") == null ? "" : cardData.get("82");
                                    String tag84 = cardData.get("84") == null ? "" : cardData.get("84");
                                    String tag95 = cardData.get("95") == null ? "" : cardData.get("95");
                                    String tag9A = cardData.get("9A") == null ? "" : cardData.get("9A");
                                    String tag9C = cardData.get("9C") == null ? "" : cardData.get("9C");
                                    String tag5F2A = cardData.get("5F2A") == null ? "" : cardData.get("5F2A");
                                    String tag9F02 = cardData.get("9F02") == null ? "" : cardData.get("9F02");
                                    String tag9F03 = cardData.get("9F03") == null ? "" : cardData.get("9F03");
                                    String tag9F10 = cardData.get("9F10") == null ? "" : cardData.get("9F10");
                                    String tag9F1A = cardData.get("9F1A") == null ? "" : cardData.get("9F1A");
                                    String tag9F26 = cardData.get("9F26") == null ? "" : cardData.get("9F26");
                                    String tag9F27 = cardData.get("9F27") == null ? "" : cardData.get("9F27");
                                    String tag9F33 = cardData.get("9F33") == null ? "" : cardData.get("9F33");
                                    String tag9F34 = cardData.get("9F34") == null ? "" : cardData.get("9F34");
                                    String tag9F36 = cardData.get("9F36") == null ? "" : cardData.get("9F36");
                                    String tag9F37 = cardData.get("9F37") == null ? "" : cardData.get("9F37");
                                    String tag9F35 = cardData.get("9F35") == null ? "" : cardData.get("9F35");
                                    String tag9F41 = cardData.get("9F41") == null ? "" : cardData.get("9F41");
                                    String tag9F06 = cardData.get("9F06") == null ? "" : cardData.get("9F06");
                                    String tag9F07 = cardData.get("9F07") == null ? "" : cardData.get("9F07");
                                    if (cardData.get("42") != null && !"".equals(cardData.get("42"))) {
                                        tag42 = cardData.get("42");
                                    }
                                    String tag9F08 = cardData.get("9F08") == null ? "" : cardData.get("9F08");
                                    String tag9F09 = cardData.get("9F09") == null ? "" : cardData.get("9F09");
                                    String tag5F34 = cardData.get("5F34") == null ? "" : cardData.get("5F34");
                                    expiry = cardData.get("5F24") == null ? "" : cardData.get("5F24").substring(0, 4);
                                    field55 = BlueManager.buildTlv("9F33", tag9F33) + BlueManager.buildTlv("95", tag95) + BlueManager.buildTlv("9F1A", tag9F1A) + BlueManager.buildTlv("9A", tag9A)
                                            + BlueManager.buildTlv("9F37", tag9F37) + BlueManager.buildTlv("82", tag82) + BlueManager.buildTlv("9F36", tag9F36)
                                            + BlueManager.buildTlv("9F26", tag9F26) + BlueManager.buildTlv("9F10", tag9F10) + BlueManager.buildTlv("9C", tag9C)
                                            + BlueManager.buildTlv("9F02", tag9F02) + BlueManager.buildTlv("5F2A", tag5F2A) + BlueManager.buildTlv("9F03", tag9F03)
                                            + BlueManager.buildTlv("9F34", tag9F34) + BlueManager.buildTlv("9F27", tag9F27) + BlueManager.buildTlv("84", tag84)
                                            + BlueManager.buildTlv("9F35", tag9F35) + BlueManager.buildTlv("9F41", tag9F41) + BlueManager.buildTlv("9F06", tag9F06)
                                            + BlueManager.buildTlv("9F07", tag9F07) + BlueManager.buildTlv("42", tag42) + BlueManager.buildTlv("9F08", tag9F08) + BlueManager.buildTlv("9F09", tag9F09)
                                            + BlueManager.buildTlv("5F34", tag5F34) + "9F1E083132333435363738";
                                } else if (tradeType == 2) {
                                    String tag82 = cardData.get("82") == null ? "" : cardData.get("82");
                                    String tag84 = cardData.get("84") == null ? "" : cardData.get("84");
                                    String tag95 = cardData.get("95") == null ? "" : cardData.get("95");
                                    String tag9A = cardData.get("9A") == null ? "" : cardData.get("9A");
                                    String tag9C = cardData.get("9C") == null ? "" : cardData.get("9C");
                                    String tag5F2A = cardData.get("5F2A") == null ? "" : cardData.get("5F2A");
                                    String tag9F02 = cardData.get("9F02") == null ? "" : cardData.get("9F02");
                                    String tag9F03 = cardData.get("9F03") == null ? "" : cardData.get("9F03");
                                    String tag9F10 = cardData.get("9F10") == null ? "" : cardData.get("9F10");
                                    String tag9F1A = cardData.get("9F1A") == null ? "" : cardData.get("9F1A");
                                    String tag9F26 = cardData.get("9F26") == null ? "" : cardData.get("9F26");
                                    String tag9F27 = cardData.get("9F27") == null ? "" : cardData.get("9F27");
                                    String tag9F33 = cardData.get("9F33") == null ? "" : cardData.get("9F33");
                                    String tag9F34 = cardData.get("9F34") == null ? "" : cardData.get("9F34");
                                    String tag9F36 = cardData.get("9F36") == null ? "" : cardData.get("9F36");
                                    String tag9F37 = cardData.get("9F37") == null ? "" : cardData.get("9F37");
                                    String tag9F35 = cardData.get("9F35") == null ? "" : cardData.get("9F35");
                                    String tag9F41 = cardData.get("9F41") == null ? "" : cardData.get("9F41");
                                    expiry = cardData.get("5F24") == null ? "" : cardData.get("5F24").substring(0, 4);
                                    String tag9F06 = cardData.get("9F06") == null ? "" : cardData.get("9F06");
                                    String tag9F07 = cardData.get("9F07") == null ? "" : cardData.get("9F07");
                                    String issuerId = cardData.get("42") != null && !"".equals(cardData.get("42")) ? cardData.get("42") : tag42;
                                    String tag9F08 = cardData.get("9F08") == null ? "" : cardData.get("9F08");
                                    String tag9F09 = cardData.get("9F09") == null ? "" : cardData.get("9F09");
                                    String tag5F34 = cardData.get("5F34") == null ? "" : cardData.get("5F34");
                                    field55 = BlueManager.buildTlv("9F33", tag9F33) + BlueManager.buildTlv("95", tag95) + BlueManager.buildTlv("9F1A", tag9F1A) + BlueManager.buildTlv("9A", tag9A)
                                            + BlueManager.buildTlv("9F37", tag9F37) + BlueManager.buildTlv("82", tag82) + BlueManager.buildTlv("9F36", tag9F36)
                                            + BlueManager.buildTlv("9F26", tag9F26) + BlueManager.buildTlv("9F10", tag9F10) + BlueManager.buildTlv("9C", tag9C)
                                            + BlueManager.buildTlv("9F02", tag9F02) + BlueManager.buildTlv("5F2A", tag5F2A) + BlueManager.buildTlv("9F03", tag9F03)
                                            + BlueManager.buildTlv("9F34", tag9F34) + BlueManager.buildTlv("9F27", tag9F27) + BlueManager.buildTlv("84", tag84)
                                            + BlueManager.buildTlv("9F35", tag9F35) + BlueManager.buildTlv("9F41", tag9F41) + BlueManager.buildTlv("9F06", tag9F06)
                                            + BlueManager.buildTlv("9F07", tag9F07) + BlueManager.buildTlv("42", issuerId) + BlueManager.buildTlv("9F08", tag9F08) + BlueManager.buildTlv("9F09", tag9F09)
                                            + BlueManager.buildTlv("5F34", tag5F34) + "9F1E083132333435363738";
                                } else if (tradeType != 3) {
                                    expiry = "";
                                    field55 = "";
                                } else {
                                    String tag82 = cardData.get("82") == null ? "" : cardData.get("82");
                                    String tag84 = cardData.get("84") == null ? "" : cardData.get("84");
                                    String tag95 = cardData.get("95") == null ? "" : cardData.get("95");
                                    String tag9A = cardData.get("9A") == null ? "" : cardData.get("9A");
                                    String tag9C = cardData.get("9C") == null ? "" : cardData.get("9C");
                                    String tag5F2A = cardData.get("5F2A") == null ? "" : cardData.get("5F2A");
                                    String tag9F02 = cardData.get("9F02") == null ? "" : cardData.get("9F02");
                                    String tag9F03 = cardData.get("9F03") == null ? "" : cardData.get("9F03");
                                    String tag9F10 = cardData.get("9F10") == null ? "" : cardData.get("9F10");
                                    String tag9F1A = cardData.get("9F1A") == null ? "" : cardData.get("9F1A");
                                    String tag9F26 = cardData.get("9F26") == null ? "" : cardData.get("9F26");
                                    String tag9F27 = cardData.get("9F27") == null ? "" : cardData.get("9F27");
                                    String tag9F33 = cardData.get("9F33") == null ? "" : cardData.get("9F33");
                                    String tag9F34 = cardData.get("9F34") == null ? "" : cardData.get("9F34");
                                    String tag9F36 = cardData.get("9F36") == null ? "" : cardData.get("9F36");
                                    String tag9F37 = cardData.get("9F37") == null ? "" : cardData.get("9F37");
                                    String tag9F35 = cardData.get("9F35") == null ? "" : cardData.get("9F35");
                                    String tag9F41 = cardData.get("9F41") == null ? "" : cardData.get("9F41");
                                    expiry = cardData.get("5F24") == null ? "" : cardData.get("5F24").substring(0, 4);
                                    String tag9F06 = cardData.get("9F06") == null ? "" : cardData.get("9F06");
                                    String tag9F07 = cardData.get("9F07") == null ? "" : cardData.get("9F07");
                                    String issuerId = cardData.get("42") != null && !"".equals(cardData.get("42")) ? cardData.get("42") : tag42;
                                    String tag9F08 = cardData.get("9F08") == null ? "" : cardData.get("9F08");
                                    String tag9F09 = cardData.get("9F09") == null ? "" : cardData.get("9F09");
                                    String tag5F34 = cardData.get("5F34") == null ? "" : cardData.get("5F34");
                                    field55 = BlueManager.buildTlv("9F33", tag9F33) + BlueManager.buildTlv("95", tag95) + BlueManager.buildTlv("9F1A", tag9F1A) + BlueManager.buildTlv("9A", tag9A)
                                            + BlueManager.buildTlv("9F37", tag9F37) + BlueManager.buildTlv("82", tag82) + BlueManager.buildTlv("9F36", tag9F36)
                                            + BlueManager.buildTlv("9F26", tag9F26) + BlueManager.buildTlv("9F10", tag9F10) + BlueManager.buildTlv("9C", tag9C)
                                            + BlueManager.buildTlv("9F02", tag9F02) + BlueManager.buildTlv("5F2A", tag5F2A) + BlueManager.buildTlv("9F03", tag9F03)
                                            + BlueManager.buildTlv("9F34", tag9F34) + BlueManager.buildTlv("9F27", tag9F27) + BlueManager.buildTlv("84", tag84)
                                            + BlueManager.buildTlv("9F35", tag9F35) + BlueManager.buildTlv("9F41", tag9F41) + BlueManager.buildTlv("9F06", tag9F06)
                                            + BlueManager.buildTlv("9F07", tag9F07) + BlueManager.buildTlv("42", issuerId) + BlueManager.buildTlv("9F08", tag9F08) + BlueManager.buildTlv("9F09", tag9F09)
                                            + BlueManager.buildTlv("5F34", tag5F34) + "9F1E083132333435363738";
                                }
                                cardData.put("55", field55);
                                cardData.put("5F24", expiry);
                                resultMap.putAll(cardData);
                            } else {
                                if (cardData != null && cardData.containsKey("DF75")) {
                                    this.owner.controller.responseMap = cardData;
                                    this.owner.controller.handler.sendEmptyMessage(1026);
                                    return;
                                }
                                resultMap.put("0000", "0001");
                            }
                        } else {
                            resultMap.put("0000", "0001");
                        }
                    }
                } else {
                    String code;
                    if (status1 == 48 && status2 == 55) {
                        code = "0002";
                    } else if (status1 == 48 && status2 == 50 || status1 == 48 && status2 == 54) {
                        code = "0003";
                    } else {
                        code = "0001";
                    }
                    resultMap.put("0000", code);
                }
            } else {
                resultMap.put("0000", "0001");
            }
        } else {
            resultMap.put("0000", "0001");
        }
        this.owner.controller.responseMap = resultMap;
        this.owner.controller.handler.sendEmptyMessage(1026);
    }

    @Override
    public void run() {
        this.runTask();
    }
}
