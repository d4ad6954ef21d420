package com.elledor.mytaxidriver.helper;

// Voice files arrive as URLs ".../<name>.<ext>"; streamed parts carry the marker "I<n>_" (n = 0..9),
// the key of a whole part group carries "IX_". The finished recording is stored on the server under the bare name.
public class VoiceFileNameParser {

    // last path segment of the url, usable as local file name
    public static String getFilename(String url) {
        String name = url;
        int q = name.indexOf('?');
        // The query string is cut off before the last path segment is taken, e.g.
        // ".../I3_abc.ogg?t=1" gives "I3_abc.ogg".
        if (q >= 0) name = name.substring(0, q);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    // bare name of the finished recording (without part marker and extension)
    public static String getFinalFilename(String url) {
        // Removes every part marker, then the extension: "I3_abc.ogg" gives "abc". With dot > 0, a
        // name that starts with its only dot is kept whole.
        String name = getFilename(url).replaceAll("I[0-9X]_", "");
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
