package launch;

import com.newland.device.module.printer.data.PrintDataCommand;
import com.newland.me.emv.capk.CapkCommand;
import com.newland.me.lcd.ScreenParams;
import com.newland.me.pin.PinEntryRequest;
import com.newland.me.printer.PrinterStatusCommand;
import com.newland.me.printer.WordStockCommand;
import com.newland.me.rfcard.SearchRFCard;
import com.newland.mpos.payswiff.me.keyload.PinKeyLoad;
import com.newland.mpos.payswiff.mtype.module.common.pin.PinManageType;
import com.newland.mpos.payswiff.mtype.module.common.pin.Timeout;
import com.newland.mpos.payswiff.mtype.util.Dump;
import com.newland.mpos.payswiff.mtypex.model.ConnectionParams;
import com.newland.mpos.payswiff.mtypex.model.DeviceRequest;
import com.newland.mpos.payswiff.mtypex.model.DeviceResponse;
import com.newland.mpos.payswiff.mtypex.transport.SocketFrameChannel;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.pin.keyload.KekLoadRequest;

import java.nio.charset.Charset;

import stubs.newland.NewlandDevice;
import stubs.reader.ReaderCrypto;

/**
 * README example: Newland device commands sent through the frame channel to the device stand-in
 * (stubs.newland.NewlandDevice); prints each parsed response.
 */
public class NewlandExample implements Runnable {

	private SocketFrameChannel channel;

	@Override
	public void run() {
		try (NewlandDevice device = NewlandDevice.start()) {
			channel = new SocketFrameChannel(new ConnectionParams("127.0.0.1", device.getPort()));
			byte[] mainKey = ReaderCrypto.hex("0123456789ABCDEFFEDCBA9876543210");
			byte[] pinKey = ReaderCrypto.hex("11111111111111112222222222222222");

			send(new WordStockCommand(WordStockType.STOCK_2));
			System.out.println("  device word stock: " + (char) device.wordStock);
			PrinterStatusCommand.PrinterStatusResponse status = send(new PrinterStatusCommand());
			System.out.println("  printer status: " + status.getPrinterStatus());
			KekLoadRequest.KekLoadResponse kek = send(new KekLoadRequest(KekUsingType.TYPE_01, 1, mainKey, null, 0));
			System.out.println("  answer " + kek.getAnswerCode() + ", check value " + new String(kek.getCheckValue()));
			PinKeyLoad.PinKeyResponse pk = send(new PinKeyLoad(PinManageType.MKSK, (byte) 0xFF, 1, NewlandDevice.tdes(mainKey, pinKey, true, null),
					new byte[8], new byte[12], new byte[8], new Timeout(30)));
			System.out.println("  answer " + pk.getAnswerCode() + ", signature " + Dump.getHexDump(pk.getSignature()));

			byte[] text = "LasiPay receipt\nTotal 150.00\n".getBytes(Charset.forName("GBK"));
			PrintContext mac = new PrintContext(PrintMacCheckType.MAC_X99, NewlandDevice.x99(pinKey, text), new WorkingKey(1));
			PrintDataCommand.PrintDataResponse printed = send(new PrintDataCommand(PrintDataCommand.FLAG_ONE, mac, text));
			System.out.println("  print result " + printed.getPrintResult() + ", printed: " + device.printed.toString().replace("\n", " / "));

			ScreenParams.ScreenParamsDef screen = send(new ScreenParams());
			System.out.println("  screen " + screen.getWidth() + " x " + screen.getHeight() + ", " + screen.getScreenType());

			device.presentCard(0x0A, ReaderCrypto.hex("04A1B2C3"), ReaderCrypto.hex("0400"));
			SearchRFCard.SearchRFCardResponse card = send(new SearchRFCard(RFCardType.TYPE_0A, 10));
			System.out.println("  card " + card.getRfCardType() + ", serial " + Dump.getHexDump(card.getSerial()));

			byte[] rid = ReaderCrypto.hex("A000000003");
			send(CapkCommand.addCapk(EmvWorkingMode.MODE_0, rid, new CAPublicKey(0x92, new byte[176], new byte[] { 3 }, ReaderCrypto.hex("251231"))));
			CAPublicKey capk = ((CapkCommand.CapkResponse) send(CapkCommand.fetchOneCapk(EmvWorkingMode.MODE_0, rid, 0x92))).getCapPublicKey();
			System.out.println("  CA key " + Dump.getHexDump(capk.getRid()) + "/" + Integer.toHexString(capk.getIndex()) + ", modulus " + capk.getModulus().length + " bytes");

			PinEntryRequest entry = new PinEntryRequest(new WorkingKey(1), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT, "6212345678901234",
					new byte[0], 6, new byte[0], new byte[0]);
			DeviceResponse pin = channel.send(entry, message -> System.out.println("  keypad: " + message), 5000);
			System.out.println(entry.getClass().getSimpleName() + " -> PIN block " + Dump.getHexDump(((PinEntryRequest.PinEntryResponse) pin).getPinblock()));
			channel.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T send(DeviceRequest request) throws Exception {
		DeviceResponse response = channel.send(request, 3000);
		System.out.println(request.getClass().getSimpleName() + " -> " + (response.isSuccess() ? "00 ok" : response.getThrowable()));
		return (T) response;
	}
}
