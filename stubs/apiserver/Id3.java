/*
 * Stands in for the cloud service's reading of MP3 files: the "id3" block it returns with each file
 * (title, artist, album, genre, track and year from ID3v2.3/2.4 or ID3v1 tags; bitrate, sample rate
 * and length from the first MPEG layer III frame, assuming a constant bitrate).
 */
package apiserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Id3 {
    private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    private static final Charset[] ENCODINGS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private Id3() {
    }

    /** Null when the bytes carry neither tags nor MPEG audio. */
    static Map<String, Object> read(byte[] data) {
        Map<String, Object> id3 = new LinkedHashMap<String, Object>();
        int audio = 0;
        int end = data.length;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3' && (data[3] == 3 || data[3] == 4)) {
            audio = 10 + syncsafe(data, 6);
            for (int at = 10; at + 10 <= Math.min(audio, data.length); ) {
                String frame = new String(data, at, 4, StandardCharsets.ISO_8859_1);
                int size = data[3] == 4 ? syncsafe(data, at + 4) : ((data[at + 4] & 0xff) << 24 | (data[at + 5] & 0xff) << 16
                        | (data[at + 6] & 0xff) << 8 | (data[at + 7] & 0xff));
                if (!frame.matches("[A-Z0-9]{4}") || size <= 0 || at + 10 + size > data.length) {
                    break;
                }
                if (frame.startsWith("T") && (data[at + 10] & 0xff) < ENCODINGS.length) {
                    String text = new String(data, at + 11, size - 1, ENCODINGS[data[at + 10]]).split("\0")[0].trim();
                    put(id3, frame, text);
                }
                at += 10 + size;
            }
        }
        if (data.length >= 128 && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
            if (id3.isEmpty()) {
                put(id3, "TIT2", latin(data, end + 3, 30));
                put(id3, "TPE1", latin(data, end + 33, 30));
                put(id3, "TALB", latin(data, end + 63, 30));
                put(id3, "TYER", latin(data, end + 93, 4));
                put(id3, "TRCK", data[end + 125] == 0 ? String.valueOf(data[end + 126] & 0xff) : "");
            }
        }
        for (int i = Math.max(audio, 0); i + 4 < Math.min(end, audio + 65536); i++) {
            int version = (data[i + 1] >> 3) & 3;
            int bitrateIndex = (data[i + 2] >> 4) & 15;
            int rateIndex = (data[i + 2] >> 2) & 3;
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xe0) == 0xe0 && version != 1 && ((data[i + 1] >> 1) & 3) == 1
                    && bitrateIndex > 0 && bitrateIndex < 15 && rateIndex < 3) {
                int kbps = (version == 3 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex];
                float seconds = (end - i) * 8f / (kbps * 1000);
                id3.put("bitrate", kbps);
                id3.put("samplerate", SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2));
                id3.put("length", (int) seconds);
                id3.put("preciseLength", seconds);
                break;
            }
        }
        return id3.isEmpty() ? null : id3;
    }

    private static void put(Map<String, Object> id3, String frame, String text) {
        Matcher number = NUMBER.matcher(text);
        switch (frame) {
            case "TIT2": id3.put("title", text); break;
            case "TPE1": id3.put("artist", text); break;
            case "TALB": id3.put("album", text); break;
            case "TCON": id3.put("genre", text.replaceFirst("^\\(\\d+\\)(?=.)", "")); break;
            case "TRCK": if (number.find()) id3.put("track", Integer.parseInt(number.group())); break;
            case "TYER": case "TDRC": if (number.find()) id3.put("year", Integer.parseInt(number.group())); break;
            default: break;
        }
    }

    private static String latin(byte[] data, int from, int length) {
        return new String(data, from, length, StandardCharsets.ISO_8859_1).split("\0")[0].trim();
    }

    private static int syncsafe(byte[] data, int at) {
        return (data[at] & 0x7f) << 21 | (data[at + 1] & 0x7f) << 14 | (data[at + 2] & 0x7f) << 7 | (data[at + 3] & 0x7f);
    }
}
