/*
 * Turns the tag identifier from an NFC discovery intent into an uppercase hex string, or returns
 * null. For 8-byte IDs ending in 0xE0, the first seven bytes are reversed and the last byte is
 * dropped before getHexString encodes them through a nibble lookup table.
 */
package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.Renrivo.android.helpers.Logger;

public class NFCReader {
    private static final byte[] HEX_CHAR_TABLE = {
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) 'A', (byte) 'B',
            (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F'
    };

    /**
     * Encodes the first _length bytes as two chars each, high nibble first, so {0x0A, 0xFF} gives
     * "0AFF". If _raw is shorter than _length, the unfilled slots stay as zero bytes.
     */
    private static String getHexString(byte[] _raw, int _length) {
        byte[] hex = new byte[_length * 2];
        int index = 0;
        int pos = 0;

        for (byte b : _raw) {
            if (pos >= _length)
                break;

            pos++;
            // Masking stops sign extension, so -32 becomes 224 and is written "E0".
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex);
    }

    /**
     * Parses NFC Intents
     */
    public String getDataFromIntent(Intent _intent) {
        Logger.enter();
        String strUserID = null;

        // Any other intent action leaves the result null.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(_intent.getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(_intent.getAction()) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(_intent.getAction())) {
            byte[] baTagId = _intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (baTagId != null) {
                if (baTagId.length == 8 && baTagId[7] == -32) {
                    // 8-byte IDs ending in 0xE0 are rebuilt as their first seven bytes in reverse order
                    byte[] byteArr = new byte[7];
                    byteArr[0] = baTagId[6];
                    byteArr[1] = baTagId[5];
                    byteArr[2] = baTagId[4];
                    byteArr[3] = baTagId[3];
                    byteArr[4] = baTagId[2];
                    byteArr[5] = baTagId[1];
                    byteArr[6] = baTagId[0];
                    baTagId = byteArr;
                }
                // A reversed 7-byte ID gives 14 hex characters, and any other ID gives twice its
                // length.
                strUserID = getHexString(baTagId, baTagId.length);
            }
        }

        return strUserID;
    }
}
