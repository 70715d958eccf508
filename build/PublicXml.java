/*
 * Reads the generated R.java, then scans a merged res folder, then writes values/public.xml and
 * values/ids.xml from the two results. The first pass records each resource type's field names and
 * their 0x7f ids in R.java order. The second pass finds which resources really exist: file
 * resources by file name, and values resources by the name attribute of their tags. A resource is
 * written to public.xml only when it appears in both passes, except R.id entries, which are always
 * declared and pinned. Output follows TreeMap order of types, then R.java field order within each
 * type.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes values/public.xml into a merged res folder: every resource that exists there is pinned
 * to the id that R.java gives it. Ids are all declared (values/ids.xml) and pinned.
 * Usage: java build/PublicXml.java path/to/R.java path/to/res
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        // Maps resource type to (R field name to hex id). The TreeMap sorts the types, and each
        // LinkedHashMap keeps the order in which R.java declares its fields.
        Map<String, Map<String, String>> ids = new TreeMap<>();
        // Holds the R inner class of the line being read; fields that come before any class header
        // are skipped while it is still null.
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
        // Only literal ids of the form 0x7f plus six hex digits match, e.g. "public static final
        // int app_name = 0x7f0b0001;" gives app_name and 0x7f0b0001; int[] arrays and other values
        // never match.
        Pattern field = Pattern.compile("public static final int (\\w+) = (0x7f[0-9a-fA-F]{6});");
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher m = cls.matcher(line);
            // A class header switches the current type and is never a field, so matching stops for
            // this line.
            if (m.find()) { type = m.group(1); continue; }
            m = field.matcher(line);
            // styleable is excluded by name, so none of its entries reach public.xml.
            if (type != null && !type.equals("styleable") && m.find())
                ids.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(m.group(1), m.group(2));
        }
        Path res = Paths.get(args[1]);
        Map<String, Set<String>> found = new TreeMap<>();
        // Group 1 is the tag, group 2 the attributes before name, group 3 the resource name and
        // group 4 the attributes after it; the \b before name stops longer attribute names ending
        // in "name" from matching.
        Pattern named = Pattern.compile("<(string|color|dimen|style|attr|array|string-array|integer-array|bool|integer|drawable|item)\\b([^>]*)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path dir : dirs) {
                // Drops qualifiers so all configurations merge into one type, e.g. "drawable-hdpi"
                // and "drawable" both give "drawable", and "values-zh" gives "values".
                String kind = dir.getFileName().toString().split("-")[0];
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                    for (Path f : files) {
                        String name = f.getFileName().toString();
                        if (!kind.equals("values")) {
                            // Strips the extension, and a nine-patch ".9" before it, e.g.
                            // "bg.9.png" gives "bg" and "main.xml" gives "main"; the same name in
                            // several densities collapses in the TreeSet.
                            found.computeIfAbsent(kind, k -> new TreeSet<>()).add(name.replaceAll("(\\.9)?\\.\\w+$", ""));
                            continue;
                        }
                        // Skips the two files this program writes, so a rerun never reads its own
                        // earlier output as resources.
                        if (name.equals("public.xml") || name.equals("ids.xml")) continue;
                        Matcher m = named.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                        while (m.find()) {
                            String t = m.group(1);
                            if (t.equals("item")) {
                                // The type attribute may come before or after name, so both
                                // attribute groups are searched together.
                                Matcher it = itemType.matcher(m.group(2) + m.group(4));
                                if (!it.find()) continue; // an item inside a style or array
                                t = it.group(1);
                            }
                            // string-array and integer-array resources live in R.array, so they
                            // are recorded under "array".
                            if (t.endsWith("-array")) t = "array";
                            // ids come from R.id in the output pass, so item type="id" entries in
                            // values files are not recorded.
                            if (t.equals("id")) continue;
                            found.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(3));
                        }
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> e : ids.entrySet()) {
            String t = e.getKey();
            Set<String> have = found.getOrDefault(t, Collections.emptySet());
            Map<String, String> byRName = new HashMap<>();
            // R field names replace dots with underscores, e.g. style "Theme.App" is
            // R.style.Theme_App; this map leads from the R name back to the real resource name
            // that public.xml must use.
            for (String n : have) byRName.put(n.replace('.', '_'), n);
            for (Map.Entry<String, String> r : e.getValue().entrySet()) {
                // For ids the R field name is used as it stands and never checked against the
                // scan, which is why every R.id entry is written.
                String name = t.equals("id") ? r.getKey() : byRName.get(r.getKey());
                // R entries with no resource of that name in this folder are left out of
                // public.xml.
                if (name == null) continue;
                if (t.equals("id")) idx.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                pub.append("  <public type=\"").append(t).append("\" name=\"").append(name)
                   .append("\" id=\"").append(r.getValue()).append("\"/>\n");
            }
        }
        // res may have no values folder; it is created so both writes succeed.
        Files.createDirectories(res.resolve("values"));
        // Both files are overwritten whole on every run.
        Files.write(res.resolve("values/public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(res.resolve("values/ids.xml"), (idx + "</resources>\n").getBytes("UTF-8"));
    }
}
