/*
 * Encodes strings as GBK bytes and joins a list of byte arrays into one array by writing each
 * element, in list order, into an in-memory stream.
 */
package garteto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
*字节操作工具类
*
*/
public final class ByteListUtils {

    public static byte[] toGbkBytes(String obj) {
        return obj.getBytes(Charset.forName("GBK"));
    }

    public static byte[] concatBytes(List<byte[]> bs) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] toByteArray;
        try {
            for (byte[] item : bs) {
                os.write(item);
            }
            os.flush();
            toByteArray = os.toByteArray();
        } catch (IOException e2) {
            e2.printStackTrace();
            toByteArray = null;
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                // 关闭失败不影响结果
            }
        }
        return toByteArray;
    }
}
