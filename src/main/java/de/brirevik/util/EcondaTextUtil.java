package de.brirevik.util;

public class EcondaTextUtil {
    /** Pads the text on the left to the length: ("2027", 5, '0') gives "02027". */
    public static String stringFormat(String text, int length, char pad) {
        StringBuilder padded = new StringBuilder();
        for (int i = text.length(); i < length; i++) padded.append(pad);
        return padded.append(text).toString();
    }
}
