/*
 * Builds the command that downloads a menu tree to a device, without MAC fields, and decodes the
 * device's one-byte load result. The constructor walks the tree depth-first with collectMenus,
 * collecting non-root menus into container and indexing them by eCode. It then sets the menu count
 * from that list and encodes it into the payload with serialize. Records follow the walk order,
 * each parent ahead of its children.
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
 * The command code is shared with MacMenuPackage; this form sends only the timeout, menu count and
 * payload fields.
 */
@CommandEntry(code = { (byte) 0xa1, 0x10 }, responseClass = MenuPackage.MenuPackageDef.class)
public class MenuPackage extends BaseCommand {

    /** 是否有子菜单 */
    private final static int HASCHILD = 1;

    private final static int HASNOCHILD = 0;

    /**
     * 菜单ref集合
     */
    private List<MenuRef> container = new ArrayList<MenuRef>();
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

    @ResponseEntry
    public static class MenuPackageDef extends CommandResponse {
        /** 菜单下载结果 */
        @InstructionField(name = "菜单下载结果", index = 1, maxLen = 1, fixLen = 1, encoder = LoadMenuResultConverter.class)
        private LoadMenuResult loadResult;

        public LoadMenuResult getLoadResult() {
            return loadResult;
        }
    }

    // collectMenus has to run first because both menuNum and serialize read container. The timeout
    // is truncated to seconds, so 1500 ms becomes 1.
    public MenuPackage(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
        this.collectMenus(new MenuRef(null, menuRoot));
        this.timeout = (int) timeUnit.toSeconds(timeout);
        this.menuNum = this.container.size();

        this.menuPayload = this.serialize();
    }

    /**
     * 收集所有的菜单
     *
     * @param menuRef
     */
    private void collectMenus(MenuRef menuRef) {
        // Nodes that report isRoot() are skipped as records, yet the walk still descends into
        // their children.
        if (!menuRef.menu.isRoot()) {
            this.container.add(menuRef);
            // Duplicate eCodes overwrite earlier map entries; container still holds every record.
            this.menucontext.put(menuRef.menu.getECode(), menuRef.menu);
        }
        if (menuRef.hasChild) {
            // At most nine children per menu, so each sibling position stays one digit in the
            // level string.
            if (menuRef.menu.getSubMenu().size() > 9) {
                throw new DeviceRTException(-105, "sub menu count should be below to 10!" + menuRef.menu.getSubMenu().size());
            }
            int idx = 1;
            for (Menu menu : menuRef.menu.getSubMenu()) {

                // Levels concatenate 1-based sibling positions down the path, e.g. the first child
                // of the top node's third child gets "31".
                String nextLevel = new StringBuilder().append(menuRef.level == null ? "" : menuRef.level).append(idx)
                        .toString();

                this.collectMenus(new MenuRef(nextLevel, menu));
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
            for (MenuRef menuRef : this.container) {
                // Levels are padded on the right with '0' to four digits and packed two digits per
                // byte, so "31" is sent as "3100".
                out.write(ISOUtils.str2bcd(ISOUtils.padright(menuRef.level, 4, '0'), true));
                out.write(menuRef.hasChild ? HASCHILD : HASNOCHILD);
                byte[] menuNameBytes;
                try {
                    // The 20-byte limit below applies to GBK bytes, not to characters.
                    menuNameBytes = menuRef.menuName.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "not support GBK?", e);
                }
                if (menuNameBytes.length > 20) {
                    throw new DeviceRTException(-105, "conotent length should be below to 20!" + menuNameBytes.length);
                }
                // The name is written with a BCD length prefix ahead of its bytes.
                out.write(ISOUtils.intToBCD(menuNameBytes.length, 4, true));
                out.write(menuNameBytes);

                if (menuRef.eCode.length() > 5) {
                    throw new DeviceRTException(-105, "eCode length be below to 5!" + menuRef.eCode.length());
                }
                // Short eCodes are zero-filled on the left to exactly five characters, e.g. "7"
                // becomes "00007".
                out.write(ISOUtils.padleft(menuRef.eCode, 5, '0').getBytes());
            }
            return out.toByteArray();
        } catch (DeviceRTException e) {
            // Only non-DeviceRTException failures are wrapped as -105; the size checks above keep
            // their own messages.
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

    // Returns a shallow copy, so changing the returned map does not change this command's map, but
    // its Menu values are shared.
    public Map<String, Menu> getMenuContext() {
        return (Map<String, Menu>) menucontext.clone();
    }

    /**
     * 菜单下载结果 {@link MenuPackage}
     *
     */
    public static class LoadMenuResultConverter extends EnumConverter {
        public LoadMenuResultConverter() {
            // The bytes 0, -1, -2 and -3 are given to EnumConverter with LoadMenuResult to decode
            // the result byte.
            super(LoadMenuResult.class, new byte[][]{new byte[]{0}, new byte[]{(byte) -1}, new byte[]{(byte) -2}, new byte[]{(byte) -3}});
        }
    }

    /**
     * 菜单引用
     *
     */
    static class MenuRef {
        /**
         * 菜单层级从1开始，从左到右依次增大
         */
        private String level;
        private Menu menu;
        private String menuName;
        private String eCode;
        private boolean hasChild;

        /**
         * The child flag is the inverse of isLeaf(). It is read once, along with the name and
         * eCode, and serialize uses these stored values.
         */
        MenuRef(String level, Menu menu) {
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
