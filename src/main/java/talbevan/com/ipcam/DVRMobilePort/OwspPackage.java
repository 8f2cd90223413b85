/*
 * Reads one length-prefixed packet from a stream, splits its body into type-length-value records,
 * and builds fixed-layout login packets for sending. parseOwspPackage reads the 4-byte length,
 * then 4 more header bytes, then the rest of the body, and hands the body to parseOwspTlvs.
 * composeLoginPackage writes the same layout in reverse: length, a 4-byte transaction id, then
 * three records. composeLoginPackage1 instead returns a 500-byte zero-filled buffer with fixed
 * bytes set at given offsets.
 */
package talbevan.com.ipcam.DVRMobilePort;

import talbevan.com.ipcam.ultil.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OwspPackage {
    /**
     * Two-field record header; both fields are signed shorts, so lengths above 32767 come back
     * negative.
     */
    public class TLV_Header {
        public short tlv_type;
        public short tlv_len;
    }

    /**
     * One decoded record; value stays null when the header length is zero or below.
     */
    public class TLV {
        public TLV_Header header;
        public byte[] value;
    }

    /**
     * Returns null when the stream is null, ends early or gives a non-positive length; a body
     * longer than 32767 bytes throws instead.
     */
    public List<TLV> parseOwspPackage(InputStream pInputStream)
            throws IOException, OutOfMemoryError, SocketException {
        if (pInputStream != null) {
            // big-endian packet length prefix
            byte[] lengthBytes = new byte[4];
            int readCount = 0;
            // read may return fewer bytes than asked, so the loop repeats until all 4 are in.
            for (int n = 0; readCount < 4; readCount += n)
                if ((n = pInputStream.read(lengthBytes, readCount, 4 - readCount)) <= 0)
                    return null;
            // The length counts the 4 header bytes after it plus the body, not itself: a login
            // package sent as 112 yields 4 header bytes and a 108-byte body.
            int packetLength = Utils.byteArrayToBigEndianInt(lengthBytes);
            if (packetLength > 0) {
                // These 4 bytes are read to move past them and are not handed to the record
                // parser.
                byte[] headerBytes = new byte[4];
                int headerOffset = 0;
                for (; ; ) {
                    if (headerOffset >= 4) {
                        int dataLength = packetLength - 4;
                        // Caps the body allocation at the largest positive short.
                        if (dataLength > 32767)
                            throw new SocketException("data length too large");
                        byte[] dataBytes = new byte[dataLength];
                        int dataOffset = 0;
                        for (; ; ) {
                            if (dataOffset >= dataLength)
                                return parseOwspTlvs(dataBytes);
                            readCount = pInputStream.read(dataBytes, dataOffset, dataLength - dataOffset);
                            if (readCount <= 0)
                                return null;
                            dataOffset += readCount;
                        }
                    }
                    readCount = pInputStream.read(headerBytes, headerOffset, 4 - headerOffset);
                    if (readCount <= 0)
                        return null;
                    headerOffset += readCount;
                }
            }
        }
        return null;
    }

    /**
     * Walks the body record by record: 2 bytes type, 2 bytes length, then that many value bytes.
     * The version record (type 40, length 4) uses 8 bytes.
     */
    private List<TLV> parseOwspTlvs(byte[] tlvBytes) {
        if (tlvBytes == null)
            return null;
        int offset = 0;
        ArrayList<TLV> tlvList = new ArrayList<>();
        int lengthOffset;
        while (offset < tlvBytes.length) {
            TLV tlv = new TLV();
            tlv.header = new TLV_Header();
            tlv.header.tlv_type = Utils.byteArrayToShort(tlvBytes, offset);
            lengthOffset = offset + 2;
            tlv.header.tlv_len = Utils.byteArrayToShort(tlvBytes, lengthOffset);
            offset = lengthOffset + 2;
            if (tlv.header.tlv_len > 0)
                try {
                    tlv.value = new byte[tlv.header.tlv_len];
                    // A length that runs past the end of the body makes arraycopy throw, and the
                    // whole packet is dropped as null rather than returned partly parsed.
                    System.arraycopy(tlvBytes, offset, tlv.value, 0, tlv.header.tlv_len);
                } catch (ArrayIndexOutOfBoundsException e) {
                    return null;
                }
            // Moves to the next record even when no value was copied.
            offset += tlv.header.tlv_len;
            tlvList.add(tlv);
        }
        return tlvList;
    }

    /**
     * Lengths hold together: version 4 = major + minor; phone info 36 = 16 + 16 + 4 padding bytes;
     * login 56 = 32 + 16 + 4 + 1 + 1 + 2.
     */
    public byte[] composeLoginPackage(String username, String password,
                                      byte channel, String phoneId, String phoneOs)
            throws SocketException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] versionType = Utils.shortToByteArray((short) 40);
        byte[] versionLength = Utils.shortToByteArray((short) 4);
        byte[] versionMajor = Utils.shortToByteArray((short) 3);
        byte[] versionMinor = Utils.shortToByteArray((short) 6);
        byte[] phoneInfoType = Utils.shortToByteArray((short) 72);
        byte[] phoneInfoLength = Utils.shortToByteArray((short) 36);
        byte[] phoneIdContent = new byte[16];
        System.arraycopy(phoneId.getBytes(), 0, phoneIdContent, 0, phoneId.getBytes().length);
        byte[] phoneOsContent = new byte[16];
        System.arraycopy(phoneOs.getBytes(), 0, phoneOsContent, 0, phoneOs.getBytes().length);
        byte[] noUsePadding1 = new byte[1];
        byte[] noUsePadding2 = new byte[1];
        byte[] noUsePadding3 = new byte[1];
        byte[] noUsePadding4 = new byte[1];

        byte[] loginType = Utils.shortToByteArray((short) 41);
        byte[] loginLength = Utils.shortToByteArray((short)56);
        byte[] usernameContent = new byte[32];
        // Longer names and passwords are cut to the field size; shorter ones are left zero-padded.
        System.arraycopy(username.getBytes(), 0, usernameContent, 0, Math.min(username.getBytes().length, 32));
        byte[] passwordContent = new byte[16];
        System.arraycopy(password.getBytes(), 0, passwordContent, 0, Math.min(password.getBytes().length, 16));
        byte[] client_control_tag = Utils.intToByteArrayLittle(1);
        byte[] content_data_type = new byte[1];
        content_data_type[0] = 1;
        byte[] channel_byte = new byte[1];
        channel_byte[0] = channel;
        byte[] tail = new byte[2];

        // Total written is 116 bytes (4 length + 4 id + 8 + 40 + 60), and the prefix counts
        // everything after itself, so 116 - 4 = 112. Change this if any field size changes.
        byte[] packetLength = Utils.intToByteArrayBig(112);
        byte[] intTransactionID = Utils.intToByteArrayLittle(1);
        byte[] result = null;
        try {
            outputStream.write(packetLength);
            outputStream.write(intTransactionID);

            outputStream.write(versionType);
            outputStream.write(versionLength);
            outputStream.write(versionMajor);
            outputStream.write(versionMinor);
            outputStream.write(phoneInfoType);
            outputStream.write(phoneInfoLength);
            outputStream.write(phoneIdContent);
            outputStream.write(phoneOsContent);
            outputStream.write(noUsePadding1);
            outputStream.write(noUsePadding2);
            outputStream.write(noUsePadding3);
            outputStream.write(noUsePadding4);
            outputStream.write(loginType);
            outputStream.write(loginLength);
            outputStream.write(usernameContent);
            outputStream.write(passwordContent);
            outputStream.write(client_control_tag);
            outputStream.write(content_data_type);
            outputStream.write(channel_byte);
            outputStream.write(tail);
            outputStream.flush();
            result = outputStream.toByteArray();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Closing failure is turned into the package's own checked exception.
            throw new SocketException("close stream exception");
        }
        return result;
    }

    public byte[] composeLoginPackage1(String username, String password,
                                       byte channel, String phoneId, String phoneOs)
            throws SocketException {

        byte[] init_tranc =
                new byte[]{0x00, 0x00, 0x00, 0x00,
                                   0x01, 0x00, 0x00, 0x00,
                                   0x00, 0x00, 0x00, 0x00,
                                   0x13, 0x32, 0x46, 0x77,
                                   0x06, 0x61, 0x48, 0x77,
                                   (byte) 0xFA, 0x31, 0x46, 0x77,
                                   0x00, 0x00, 0x00, 0x00,
                                   0x00, 0x00, 0x00, 0x00,
        };
        // Unset positions stay zero; the table goes at 48 and the password at 72.
        byte[] content = new byte[500];
        Arrays.fill(content,(byte)0);
        content[3] = 0x01;
        content[7] = 0x03;
        content[19] = 0x68; // 104

        content[23] = 0x01;
        content[31] = 0x02;
        content[35] = 0x01;
        content[41] = 0x10;
        content[44] = 0x04;

        // transaction block at 48, password at 72
        System.arraycopy(init_tranc,0,content,48,init_tranc.length);
        byte[] passwordBytes = password.getBytes();


        // The password is copied at full length with no cap.
        System.arraycopy(passwordBytes,0,content,72,
                passwordBytes.length);
        return content;
    }
}
