/*
 * Prepares Android resources and library classes for a plain Maven build, with run doing all of
 * the work. The constructor turns "--name value" argument pairs into the options map. run then
 * reads the two AAR lists and compares a SHA-256 of all inputs with the one stored last time; it
 * either stops or rebuilds everything from empty work and output folders. Main AARs are unpacked
 * and their res copied. publicFrameworkAttrs must run before rewriteRes, which edits each copy,
 * appends to log and fills the map of removed styleable attrs that patchR applies to aapt's R.java
 * afterwards. The hash file is written last, so any failed run is redone in full.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper of the project (plain JDK, run by exec-maven-plugin in generate-sources).
 *
 * <ol>
 * <li>unpacks the classes of every AAR that target/aar-main.path lists into target/classes, and of those that
 * target/aar-test.path lists into target/test-classes;</li>
 * <li>copies each AAR's res/ to target/aar-res/NAME/res and rewrites what Debian's aapt 1 can't read;</li>
 * <li>runs aapt: R.java for the app and for every R package that the AAR classes read, and the resource apk;</li>
 * <li>writes com/android/tools/test_config.properties for Robolectric.</li>
 * </ol>
 * Everything is skipped when its inputs are unchanged.
 */
public class AndroidRes {

    /**
     * Finds a version qualifier that ends the folder name or is followed by another qualifier:
     * "values-v31" and "values-v30-land" give 31 and 30, while "values" gives no match.
     */
    private static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=$|-)");
    /**
     * Captures the macro name and its text; the trailing whitespace is part of the match so that
     * removing a definition leaves no empty line.
     */
    private static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
    /**
     * Accepts both the self-closing and the empty open/close form of an id declaration.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches only dimens whose text ends in a percent sign, such as "50%".
     */
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
    /**
     * DOTALL with a lazy body lets a styleable span lines while each match still stops at its own
     * closing tag.
     */
    private static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches an android: attr either self-closing or with a body such as enum or flag children,
     * so the whole declaration can be replaced.
     */
    private static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr\\s[^>]*?name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * Matches a style item that sets an android: attr to plain text, including the whitespace
     * after it.
     */
    private static final Pattern ANDROID_ITEM = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>\\s*");
    /**
     * The leading whitespace is part of the match, so dropping an attribute leaves no double space
     * behind.
     */
    private static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Finds internal class names in class file bytes: "androidx/core/R$string" yields group
     * "androidx/core", which becomes the package androidx.core.
     */
    private static final Pattern R_REFERENCE = Pattern.compile("([a-z][A-Za-z0-9_]*(?:/[A-Za-z0-9_]+)*)/R\\$[a-z]+");

    /**
     * Keys are the argument names with their first two characters cut off.
     */
    private final Map<String, String> options = new HashMap<>();
    private final Path target;
    /**
     * Filled by rewriteRes and written to filter-log.txt at the end of run.
     */
    private final List<String> log = new ArrayList<>();

    private AndroidRes(String[] args) {
        // Reads pairs; an odd last argument has no value and is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            // For example, "--package x.y" gives the key "package" with the value "x.y".
            options.put(args[i].substring(2), args[i + 1]);
        }
        target = Paths.get(options.getOrDefault("target", "target"));
    }

    public static void main(String[] args) throws Exception {
        new AndroidRes(args).run();
    }

    private void run() throws Exception {
        List<Path> mainAars = readPath(target.resolve("aar-main.path"));
        List<Path> testAars = readPath(target.resolve("aar-test.path"));
        Path manifest = Paths.get("src/main/AndroidManifest.xml");
        Path appRes = Paths.get("src/main/res");
        Path assets = Paths.get("src/main/assets");
        Path work = target.resolve("aar-res");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path generated = target.resolve("generated-sources/aapt");
        Path apk = target.resolve("resources.ap_");
        Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");

        // The hash alone is not enough to skip: the apk, the test config and a class from the
        // unpacked AARs must also still exist.
        String hash = inputsHash(mainAars, testAars, manifest, appRes, assets);
        Path hashFile = work.resolve("inputs.sha256");
        if (Files.exists(hashFile) && Files.readString(hashFile).equals(hash) && Files.exists(apk)
                && Files.exists(testConfig) && Files.exists(classes.resolve("androidx/core/app/ActivityCompat.class"))) {
            System.out.println("[AndroidRes] up to date");
            return;
        }
        // Both folders are cleared so that rewritten res and R files from an earlier run or a
        // removed AAR cannot linger. This also deletes the old hash file.
        deleteTree(work);
        deleteTree(generated);
        Files.createDirectories(work);
        Files.createDirectories(generated);

        // A TreeSet keeps the packages unique and sorted, so the --extra-packages value is the
        // same on every run.
        Set<String> readPackages = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : mainAars) {
            unpackClasses(aar, classes, readPackages);
            Path res = copyRes(aar, work);
            if (res != null) {
                resDirs.add(res);
            }
        }
        for (Path aar : testAars) {
            // Test AARs add classes only. Their R packages go into a throwaway set and their res
            // are not copied, so aapt never sees them.
            unpackClasses(aar, testClasses, new TreeSet<>());
        }

        // Read once, before any rewrite, because each library's rewrite filters against this set.
        Set<String> publicAndroidAttrs = publicFrameworkAttrs();
        // Insertion order is kept, so patchR adds its constants in the same order on every run.
        Map<String, Set<String>> removedStyleableAttrs = new LinkedHashMap<>();
        for (Path res : resDirs) {
            rewriteRes(res, publicAndroidAttrs, removedStyleableAttrs);
        }

        String appPackage = options.get("package");
        // A colon-separated list; when the option is missing, the set holds just the empty string,
        // which matches no package.
        Set<String> own = new TreeSet<>(List.of(options.getOrDefault("own-r-packages", "").split(":")));
        // The app's own package, the framework and the packages named in own-r-packages are not
        // passed as extra R packages.
        readPackages.remove(appPackage);
        readPackages.remove("android");
        readPackages.removeAll(own);

        // -f overwrites old output, -m puts R.java under package folders in -J, and
        // --auto-add-overlay lets later -S folders add resources that earlier ones lack.
        List<String> command = new ArrayList<>(List.of(options.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", manifest.toString(), "-I", options.get("framework"),
                "-J", generated.toString(), "-F", apk.toString()));
        if (!readPackages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", readPackages));
        }
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        // The app's res comes first, followed by each AAR's res in aar-main.path order.
        command.add("-S");
        command.add(appRes.toString());
        for (Path res : resDirs) {
            command.add("-S");
            command.add(res.toString());
        }
        // Written before aapt starts, so the failure message can point to the exact command.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", command) + "\n");
        Process process;
        try {
            // inheritIO sends aapt's output straight into the build log.
            process = new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + command.get(0) + ": apt-get install -y aapt android-framework-res", e);
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed, command in " + work.resolve("aapt-command.txt"));
        }
        // Must follow aapt, since it edits the R.java files that aapt just generated.
        patchR(generated, removedStyleableAttrs);

        Files.createDirectories(testConfig.getParent());
        // Absolute paths let Robolectric find the manifest and apk whatever its working folder.
        Files.writeString(testConfig, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
        Files.write(work.resolve("filter-log.txt"), log);
        // Written last, after every step has succeeded.
        Files.writeString(hashFile, hash);
        System.out.println("[AndroidRes] " + mainAars.size() + " AARs, R packages " + readPackages);
    }

    /**
     * Splits on the platform path separator (":" on Unix) and skips blank entries. A missing list
     * file gives an empty list.
     */
    private static List<Path> readPath(Path file) throws IOException {
        List<Path> result = new ArrayList<>();
        if (Files.exists(file)) {
            for (String entry : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
                if (!entry.isBlank()) {
                    result.add(Paths.get(entry.trim()));
                }
            }
        }
        return result;
    }

    /**
     * Hashes the options, each AAR's path and size (not its contents), pom.xml, this source, and
     * the path and bytes of every regular file under the given trees, in sorted order. Trees that
     * don't exist are skipped.
     */
    private String inputsHash(List<Path> mainAars, List<Path> testAars, Path... trees) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(options.toString().getBytes(StandardCharsets.UTF_8));
        for (Path aar : mainAars) {
            digest.update(("main " + aar + " " + Files.size(aar)).getBytes(StandardCharsets.UTF_8));
        }
        for (Path aar : testAars) {
            digest.update(("test " + aar + " " + Files.size(aar)).getBytes(StandardCharsets.UTF_8));
        }
        // pom.xml and this tool's own source are hashed too, so a change to either forces a
        // rebuild; both are read relative to the working folder.
        List<Path> files = new ArrayList<>(List.of(Paths.get("pom.xml"), Paths.get("build/AndroidRes.java")));
        for (Path tree : trees) {
            if (Files.exists(tree)) {
                try (Stream<Path> walk = Files.walk(tree)) {
                    walk.filter(Files::isRegularFile).sorted().forEach(files::add);
                }
            }
        }
        for (Path file : files) {
            digest.update(file.toString().getBytes(StandardCharsets.UTF_8));
            digest.update(Files.readAllBytes(file));
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /** Unzips classes.jar and libs/*.jar of an AAR into a class folder and notes the R packages they read. */
    private static void unpackClasses(Path aar, Path into, Set<String> readPackages) throws IOException {
        // ZipFile needs a real file, so each inner jar is first copied to a temporary file and
        // then deleted once it has been unpacked.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    Path jar = Files.createTempFile("aar", ".jar");
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, jar, StandardCopyOption.REPLACE_EXISTING);
                    }
                    unzipJar(jar, into, readPackages);
                    Files.delete(jar);
                }
            }
        }
    }

    private static void unzipJar(Path jar, Path into, Set<String> readPackages) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                // Directory entries, META-INF and module-info are not copied into the class
                // folder.
                if (entry.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) {
                    continue;
                }
                byte[] data;
                try (InputStream in = zip.getInputStream(entry)) {
                    data = in.readAllBytes();
                }
                if (name.endsWith(".class")) {
                    // ISO-8859-1 maps each byte to exactly one char, so the ASCII class names in
                    // the constant pool show up unchanged for the regex.
                    Matcher m = R_REFERENCE.matcher(new String(data, StandardCharsets.ISO_8859_1));
                    while (m.find()) {
                        readPackages.add(m.group(1).replace('/', '.'));
                    }
                }
                Path out = into.resolve(name);
                Files.createDirectories(out.getParent());
                // A file that already exists is overwritten, so when two jars hold the same entry,
                // the later one wins.
                Files.write(out, data);
            }
        }
    }

    /** Copies the res/ of an AAR to work/NAME/res; returns null when the AAR has none. */
    private static Path copyRes(Path aar, Path work) throws IOException {
        // "core-1.9.0.aar" gets the folder work/core-1.9.0/res; AARs with the same file name would
        // share one folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = work.resolve(name).resolve("res");
        boolean any = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (entry.isDirectory() || !entry.getName().startsWith("res/")) {
                    continue;
                }
                // Strips the leading "res/" so the folder layout below res is kept as it is.
                Path out = res.resolve(entry.getName().substring(4));
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry); OutputStream os = Files.newOutputStream(out)) {
                    in.transferTo(os);
                }
                any = true;
            }
        }
        // Returning null keeps an AAR without resources from adding an empty -S folder.
        return any ? res : null;
    }

    /** The attrs that Debian's framework-res.apk (API 29) makes public. */
    private Set<String> publicFrameworkAttrs() throws Exception {
        // Lists every resource spec of the framework apk, with stderr merged into the same stream.
        Process p = new ProcessBuilder(options.getOrDefault("aapt", "aapt"), "dump", "resources", options.get("framework"))
                .redirectErrorStream(true).start();
        // Output is read fully before waitFor, so a full pipe can't block aapt. The exit code is
        // not checked; an empty result is caught below instead.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        Set<String> attrs = new TreeSet<>();
        // Keeps attr names from spec lines whose flags equal 0x40000000, the public spec flag.
        Matcher m = Pattern.compile("spec resource 0x0101\\w+ android:attr/(\\w+): flags=0x40000000").matcher(out);
        while (m.find()) {
            attrs.add(m.group(1));
        }
        // An empty set means the wrong aapt or framework path. Going on would strip every android
        // attr from the libraries.
        if (attrs.isEmpty()) {
            throw new IllegalStateException("no public attrs read from " + options.get("framework"));
        }
        return attrs;
    }

    /** The rewrites of an AAR's res copy that aapt 1 needs. */
    private void rewriteRes(Path res, Set<String> publicAttrs, Map<String, Set<String>> removedStyleableAttrs) throws IOException {
        // The library's folder name, used only in log lines.
        String lib = res.getParent().getFileName().toString();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.sorted().toList()) {
                Matcher v = VERSION_QUALIFIER.matcher(dir.getFileName().toString());
                // The framework is API 29, so "values-v31" is deleted while "values-v21" and
                // unversioned folders stay.
                if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                    deleteTree(dir);
                    log.add(lib + ": deleted " + dir.getFileName());
                }
            }
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(f -> f.toString().endsWith(".xml")).sorted().toList();
        }
        // Macros are gathered from all files first, so a reference can be replaced whatever file
        // defines it. A name defined twice keeps the value from the later file.
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
            }
        }
        Set<String> ids = new TreeSet<>();
        for (Path f : files) {
            String text = Files.readString(f);
            String before = text;
            // Any folder starting with "values", such as "values-night", gets the values rewrites;
            // other folders such as layout get only the attribute filter.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                text = MACRO.matcher(text).replaceAll("");
                // "<id name="x"/>" becomes "<item type="id" name="x"/>", and "<dimen
                // name="w">50%</dimen>" becomes an item with type dimen and format fraction.
                text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                text = rewriteStyleables(text, publicAttrs, removedStyleableAttrs);
                // Drops style items that set android attrs missing from the public set, and keeps
                // the rest unchanged.
                text = replaceAll(ANDROID_ITEM, text, m -> publicAttrs.contains(m.group(1)) ? m.group() : "");
            } else {
                text = replaceAll(ANDROID_XML_ATTR, text, m -> publicAttrs.contains(m.group(1)) ? m.group() : "");
            }
            // A reference is replaced only when a quote or "<" follows it, so "@macro/a" never
            // matches the start of "@macro/ab".
            for (Map.Entry<String, String> macro : macros.entrySet()) {
                text = text.replace("@macro/" + macro.getKey() + "\"", macro.getValue() + "\"")
                        .replace("@macro/" + macro.getKey() + "<", macro.getValue() + "<");
            }
            // Collected after the rewrites, across every XML file of this library.
            Matcher id = NEW_ID.matcher(text);
            while (id.find()) {
                ids.add(id.group(1));
            }
            // Only changed files are rewritten, so the log names just those.
            if (!text.equals(before)) {
                Files.writeString(f, text);
                log.add(lib + ": rewrote " + res.relativize(f));
            }
        }
        // Every id used as @+id anywhere in the library is declared once, sorted, in
        // values/aapt1_ids.xml; values is created if the library had no such folder.
        if (!ids.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) {
                sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            }
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/aapt1_ids.xml"), sb.append("</resources>\n").toString());
            log.add(lib + ": declared " + ids.size() + " ids");
        }
    }

    /** Drops format from android attrs inside styleables, and android attrs that API 29 lacks. */
    private static String rewriteStyleables(String text, Set<String> publicAttrs, Map<String, Set<String>> removed) {
        // Inside each styleable, an android attr missing from the public set is removed and
        // recorded under the styleable's name. A public one is cut down to a bare reference, so
        // <attr name="android:textSize" format="dimension"/> becomes <attr
        // name="android:textSize"/>.
        return replaceAll(STYLEABLE, text, styleable -> {
            String name = styleable.group(1);
            String body = replaceAll(ANDROID_ATTR_DECL, styleable.group(2), attr -> {
                if (!publicAttrs.contains(attr.group(1))) {
                    removed.computeIfAbsent(name, k -> new TreeSet<>()).add(attr.group(1));
                    return "";
                }
                return "<attr name=\"android:" + attr.group(1) + "\"/>";
            });
            // The rewritten body is swapped into the full match, so the opening and closing tags
            // stay as they were.
            return styleable.group().replace(styleable.group(2), body);
        });
    }

    /**
     * Unlike Matcher.replaceAll, the function's result is quoted, so "$" and "\" in the new text
     * are copied literally.
     */
    private static String replaceAll(Pattern pattern, String text, java.util.function.Function<Matcher, String> f) {
        Matcher m = pattern.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Gives each removed styleable android attr the index of the library's own attr of that name. */
    private void patchR(Path generated, Map<String, Set<String>> removed) throws IOException {
        // Covers the app's R.java and the R.java of each extra package.
        List<Path> rFiles;
        try (Stream<Path> walk = Files.walk(generated)) {
            rFiles = walk.filter(f -> f.getFileName().toString().equals("R.java")).toList();
        }
        for (Path r : rFiles) {
            String text = Files.readString(r);
            StringBuilder extra = new StringBuilder();
            for (Map.Entry<String, Set<String>> e : removed.entrySet()) {
                for (String attr : e.getValue()) {
                    // For a removed attr in styleable S, it looks for the library's own constant,
                    // e.g. "S_textSize = 3", and adds "S_android_textSize = 3" unless that name
                    // already exists. Code that reads the android index then gets the library
                    // attr's index.
                    Matcher m = Pattern.compile("public static final int " + e.getKey() + "_" + attr + "\\s*=\\s*(\\d+);").matcher(text);
                    if (m.find() && !text.contains(" " + e.getKey() + "_android_" + attr + " ")) {
                        extra.append("        public static final int ").append(e.getKey()).append("_android_").append(attr)
                                .append(" = ").append(m.group(1)).append(";\n");
                    }
                }
            }
            if (extra.length() > 0) {
                int styleable = text.indexOf("public static final class styleable {");
                // The new constants go right after the line that opens the styleable class.
                int at = text.indexOf('\n', styleable) + 1;
                Files.writeString(r, text.substring(0, at) + extra + text.substring(at));
            }
        }
    }

    /**
     * Deletes a folder and everything in it; a path that doesn't exist is left alone.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order visits children before their parents, so each folder is empty by
                // the time it is deleted.
                for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
