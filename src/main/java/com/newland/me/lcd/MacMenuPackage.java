/*
 * Builds the one-shot command that downloads a tree of menus plus MAC data to a device, and
 * decodes the device's one-byte load result. The constructor walks the tree depth-first with
 * collectMenus, filling the container list and an eCode-to-Menu map. It then derives the menu
 * count and the payload from that list via serialize. The MAC key index, random and mac values are
 * stored unchanged as the last three command fields.
 */
package com.newland.me.lcd;

import com.newland.me.cmd.field.ByteArrayConverter;
import com.newland.me.cmd.field.ByteIntConverter;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.BaseCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.instruction.CommandEntry;
import com.newland.mtypex.instruction.CommandResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The command code is the same as MenuPackage's; this variant adds the MAC key index, random and
 * mac fields at indices 3 to 5 after the shared menu fields.
 */
@CommandEntry(code = { (byte) 0xa1, 0x10 }, responseClass = MacMenuPackage.MacMenuPackageDef.class)
public class MacMenuPackage extends BaseCommand {

    /** 是否有子菜单 */
    private final static int HASCHILD = 1;

    // HASCHILD and HASNOCHILD become the single flag byte written after each record's level in
    // serialize.
    private final static int HASNOCHILD = 0;

    /**
     * 菜单ref集合
     */
    private List<MacMenuRef> container = new ArrayList<MacMenuRef>();
    /**
     * 菜单的上下文
     */
    private HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

    /** 超时时间 */
    @InstructionField(name = "超时时间", index = 0, maxLen = 1, fixLen = 1, encoder = ByteIntConverter.class)
    private int timeout;

    /** 菜单个数 */
    @InstructionField(name = "菜单个数", index = 1, maxLen = 1, fixLen = 1, encoder = ByteIntConverter.class)
    private int menuNum;

    /** 菜单包 */
    @InstructionField(name = "菜单包", index = 2, maxLen = 1024, encoder = ByteArrayConverter.class)
    private byte[] menuPayload;
    /* MAC密钥索引 */
    @InstructionField(name = "MAC密钥索引", index = 3, maxLen = 1, fixLen = 1, encoder = ByteIntConverter.class)
    private int macIndex;

    /* mac分散随机数 */
    @InstructionField(name = "mac分散随机数", index = 4, maxLen = 8, encoder = ByteArrayConverter.class)
    private byte[] random;

    /* 菜单mac */
    @InstructionField(name = "菜单mac", index = 5, maxLen = 8, encoder = ByteArrayConverter.class)
    private byte[] mac;

    @ResponseEntry
    public static class MacMenuPackageDef extends CommandResponse {
        /** 菜单下载结果 */
        @InstructionField(name = "菜单下载结果", index = 1, maxLen = 1, fixLen = 1, encoder = MacLoadMenuResultConverter.class)
        private LoadMenuResult loadResult;

        public LoadMenuResult getLoadResult() {
            return loadResult;
        }
    }

    // Order matters: collectMenus must fill container before menuNum reads its size and before
    // serialize walks it. The timeout is cut to whole seconds, so 30000 ms becomes 30.
    public MacMenuPackage(MenuRoot menuRoot, int macIndex, byte[] random, byte[] mac, long timeout, TimeUnit timeUnit) {
        this.collectMenus(new MacMenuRef(null, menuRoot));
        this.timeout = (int) timeUnit.toSeconds(timeout);
        this.menuNum = this.container.size();

        this.menuPayload = this.serialize();
        this.macIndex = macIndex;
        this.random = random;
        this.mac = mac;
    }

    /**
     * 收集所有的菜单
     *
     * @param menuRef
     */
    private void collectMenus(MacMenuRef menuRef) {
        // A menu reporting isRoot() gets no record and no map entry, but its children are still
        // walked below, so the top node itself is never sent.
        if (!menuRef.menu.isRoot()) {
            this.container.add(menuRef);
            // The map is keyed by eCode, so a later menu with a duplicate eCode replaces the
            // earlier map entry while container keeps both records.
            this.menucontext.put(menuRef.menu.getECode(), menuRef.menu);
        }
        if (menuRef.hasChild) {
            // Capping siblings at nine keeps each position to a single decimal digit, which the
            // digit-per-level BCD encoding in serialize depends on.
            if (menuRef.menu.getSubMenu().size() > 9) {
                throw new DeviceRTException(-105, "sub menu count should be below to 10!" + menuRef.menu.getSubMenu().size());
            }
            int idx = 1;
            for (Menu menu : menuRef.menu.getSubMenu()) {

                // A child's level is its parent's level plus its 1-based position: with a null
                // level on the top node, its second child is "2" and that child's third child is
                // "23". Parents are always recorded before their children.
                String nextLevel = new StringBuilder().append(menuRef.level == null ? "" : menuRef.level).append(idx)
                        .toString();

                this.collectMenus(new MacMenuRef(nextLevel, menu));
                idx++;
            }
        }
    }

    /**
     * 序列化菜单
     *
     * @return
     */
    private byte[] serialize() {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            for (MacMenuRef menuRef : this.container) {
                // Each record starts with the level right-padded with '0' to four digits and
                // packed as BCD, e.g. "23" becomes "2300".
                out.write(ISOUtils.str2bcd(ISOUtils.padright(menuRef.level, 4, '0'), true));
                out.write(menuRef.hasChild ? HASCHILD : HASNOCHILD);
                byte[] menuNameBytes;
                try {
                    // The length is measured in GBK bytes, so a Chinese character counts as two
                    // toward the 20-byte limit.
                    menuNameBytes = menuRef.menuName.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "not support GBK?", e);
                }
                if (menuNameBytes.length > 20) {
                    throw new DeviceRTException(-105, "conotent length should be below to 20!" + menuNameBytes.length);
                }
                // A BCD length prefix comes first, so the device can find where the
                // variable-length name ends.
                out.write(ISOUtils.intToBCD(menuNameBytes.length, 4, true));
                out.write(menuNameBytes);

                if (menuRef.eCode.length() > 5) {
                    throw new DeviceRTException(-105, "eCode length be below to 5!" + menuRef.eCode.length());
                }
                // The eCode is left-padded with '0' to five characters, e.g. "12" becomes "00012",
                // and encoded with the platform default charset.
                out.write(ISOUtils.padleft(menuRef.eCode, 5, '0').getBytes());
            }
            return out.toByteArray();
        } catch (DeviceRTException e) {
            // Validation errors propagate unchanged so their own codes and messages survive; only
            // other failures are wrapped as -105.
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to serialze menu!", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }

    }

    // HashMap.clone is shallow, so callers may add or remove entries freely, but the Menu objects
    // themselves are shared with this command.
    public Map<String, Menu> getMenuContext() {
        return (Map<String, Menu>) menucontext.clone();
    }

    /**
     * 菜单下载结果 {@link MacMenuPackage}
     *
     */
    public static class MacLoadMenuResultConverter extends EnumConverter {
        public MacLoadMenuResultConverter() {
            // Response byte codes 0, 0xFF, 0xFE and 0xFD are handed to EnumConverter together with
            // LoadMenuResult for decoding the result field.
            super(LoadMenuResult.class, new byte[][]{new byte[]{0}, new byte[]{(byte) -1}, new byte[]{(byte) -2}, new byte[]{(byte) -3}});
        }
    }

    /**
     * 菜单引用
     *
     */
    static class MacMenuRef {
        /**
         * 菜单层级从1开始，从左到右依次增大
         */
        private String level;
        private Menu menu;
        private String menuName;
        private String eCode;
        private boolean hasChild;

        /**
         * The name, eCode and child flag are captured once here, so serialize reads these
         * snapshots rather than querying the menu again. hasChild is true for any menu that is not
         * a leaf.
         */
        MacMenuRef(String level, Menu menu) {
            this.level = level;
            this.menu = menu;
            this.menuName = menu.getMenuName();
            this.eCode = menu.getECode();
            this.hasChild = !menu.isLeaf();
        }

        @Override
        public String toString() {
            return "menuref:[level:" + this.level + "," + "menu:" + this.menu + "]";
        }
    }

}
