/*
 * Builds the device command that downloads a menu tree as a timeout, a menu count and one packed
 * menu payload. The constructor walks the MenuRoot in preorder and stores each non-root menu, with
 * a level string made of one digit per depth. Both menuNum and toPayload read the list built by
 * that walk, which is why the walk comes first. MenuDownloadResponse decodes the one-byte reply
 * into a LoadMenuResult, and getMenuContext exposes the menus keyed by eCode.
 */
package com.newland.device.module.lcd;

import com.newland.device.module.converter.ByteArrayConverter;
import com.newland.device.module.converter.OneByteIntConverter;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@CommandEntity(code = { (byte) 0xA1, (byte) 0x10 }, responseClass = MenuDownloadCommand.MenuDownloadResponse.class)
public class MenuDownloadCommand extends AbstractCommand {

	private static final int HASCHILD = 1;

	private static final int HASNOCHILD = 0;

	@CommandField(description = "超时时间", index = 0, minLength = 1, maxLength = 1, converter = OneByteIntConverter.class)
	private int timeout;

	@CommandField(description = "菜单个数", index = 1, minLength = 1, maxLength = 1, converter = OneByteIntConverter.class)
	private int menuNum;

	@CommandField(description = "菜单包", index = 2, maxLength = 1024, converter = ByteArrayConverter.class)
	private byte[] menuPayload;

	// Filled only by collectMenus; the entry order here is the record order in the payload.
	private List<MenuEntry> container = new ArrayList<MenuDownloadCommand.MenuEntry>();

	// A duplicate eCode overwrites the earlier menu, so this map may be smaller than menuNum.
	private HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

	public MenuDownloadCommand(MenuRoot menuRoot, long timeout, TimeUnit timeUnit) {
		MenuEntry menuRef = new MenuEntry(null, menuRoot);
		collectMenus(menuRef);

		// Whole seconds only, e.g. 2500 ms becomes 2; the wire field is a single byte.
		this.timeout = (int) timeUnit.toSeconds(timeout);
		// Includes nested menus, not only the top level.
		this.menuNum = container.size();
		this.menuPayload = toPayload();
	}

	// The root itself is skipped and its level is null, so its children become "1", "2" and so on,
	// and deeper menus append their position, e.g. "31" for the first child of the third.
	// Positions are single digits, so more than nine children raise -105.
	private void collectMenus(MenuEntry menuRef) {
		if (!menuRef.menu.isRoot()) {
			container.add(menuRef);
			menucontext.put(menuRef.menu.getECode(), menuRef.menu);
		}
		if (menuRef.hasChild) {
			List<Menu> subMenus = menuRef.menu.getSubMenu();
			if (subMenus.size() > 9) {
				throw new DeviceRTException(-105, "sub menu count should be below to 10!" + subMenus.size());
			}
			int idx = 1;
			for (Menu m : subMenus) {
				String submenuLevel = (menuRef.level == null ? "" : menuRef.level);
				submenuLevel += idx;

				MenuEntry subRef = new MenuEntry(submenuLevel, m);
				collectMenus(subRef);
				idx++;
			}
		}
	}

	// 菜单包 MENU, 每个菜单依次为:
	// LEVEL BCD 层级
	// HASCHILD HEX[1] 0:无子菜单 1: 有子菜单
	// NAMELEN BCD 菜单名称字节数<=20
	// MENUNAME GBK 菜单名称
	// ECODE ASC 菜单ECODE编号，字节数<=5
	private byte[] toPayload() {
		ByteArrayOutputStream bout = null;
		try {
			bout = new ByteArrayOutputStream();
			for (MenuEntry menuEntry : container) {
				// The level is padded on the right to four digits, so "3" becomes "3000", then
				// packed as BCD.
				bout.write(ISOUtils.str2bcd(ISOUtils.padright(menuEntry.level, 4, '0'), true));
				bout.write(menuEntry.hasChild ? HASCHILD : HASNOCHILD);

				byte[] name;
				try {
					name = menuEntry.menuName.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(-100, "not support GBK?", e);
				}
				// The limit applies to GBK bytes, so ten Chinese characters (20 bytes) pass and
				// eleven do not.
				if (name.length > 20) {
					throw new DeviceRTException(-105, "conotent length should be below to 20!"
							+ name.length);
				}
				bout.write(ISOUtils.intToBCD(name.length, 4, true));
				bout.write(name);
				if (menuEntry.eCode.length() > 5) {
					throw new DeviceRTException(-105, "eCode length be below to 5!"
							+ menuEntry.eCode.length());
				}

				// "42" is sent as "00042"; an eCode of more than five characters was rejected just
				// above.
				bout.write(ISOUtils.padleft(menuEntry.eCode, 5, '0').getBytes());
			}
			return bout.toByteArray();
		} catch (DeviceRTException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceRTException(-105, "failed to serialze menu!", e);
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// Returns a shallow clone; the Menu values are the same objects the command holds.
	public Map<String, Menu> getMenuContext() {
		return (Map<String, Menu>) this.menucontext.clone();
	}

	// Level, name, eCode and child flag for one menu; hasChild is the inverse of isLeaf.
	static class MenuEntry {
		private String level;

		private boolean hasChild;

		private String eCode;

		private String menuName;

		private Menu menu;

		MenuEntry(String level, Menu menu) {
			this.level = level;
			this.menu = menu;
			this.menuName = menu.getMenuName();
			this.eCode = menu.getECode();
			this.hasChild = !menu.isLeaf();
		}

		@Override
		public String toString() {
			String str = "menuref:[";
			str += "level:" + level + ",";
			str += "menu:" + menu + "]";
			return str;
		}
	}

	@ResponseEntity
	public static class MenuDownloadResponse extends CommandResponse {

		@CommandField(description = "菜单下载结果", index = 1, minLength = 1, maxLength = 1, converter = LoadMenuResultConverter.class)
		private LoadMenuResult loadResult;

		public LoadMenuResult getLoadResult() {
			return loadResult;
		}

	}

	// Lists the four reply byte values for EnumConverter; reordering them changes which
	// LoadMenuResult each reply yields.
	public static class LoadMenuResultConverter extends EnumConverter {

		public LoadMenuResultConverter() {
			super(LoadMenuResult.class, new byte[][] { { 0x00 }, { (byte) 0xFF },
					{ (byte) 0xFE }, { (byte) 0xFD } });
		}

	}

}
