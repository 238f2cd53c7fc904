/*
 * Prepares the app for JVM tests in two stages: main copies classes out of the AARs in
 * target/aars/main and target/aars/test into the class folders, then linkResources compiles
 * resources in target/android. There it copies the app's res, writes a public.xml pinning each
 * resource R.java already lists, adds every main AAR's res as a further aapt input and runs aapt.
 * It then reads aapt's app R.java back, stops the build on any id mismatch or unlisted resource,
 * copies library R classes into target/generated-sources/r and writes Robolectric's properties
 * file.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build (run at generate-sources, single-file launch):
 * unpacks the AARs' classes onto the class paths, links src/main/res with the AARs' res by
 * Debian's aapt, pins the ids of the committed R.java through a derived values/public.xml,
 * fails when aapt's ids differ from R.java's, and tells Robolectric where the app is.
 *
 * Usage: java tools/AndroidBuild.java <target dir> <framework-res.apk>
 */
public class AndroidBuild {
    static final String APP_PACKAGE = "com.dalrelix.proxy.protection";
    /**
     * The committed R.java is both the source of the pinned ids and the reference that aapt's
     * output is checked against.
     */
    static final Path APP_R = Paths.get("src/main/java/com/dalrelix/proxy/protection/R.java");
    /** Packages whose R class is committed under src/main/java. */
    static final Set<String> COMMITTED_R = Set.of(APP_PACKAGE, "coil.base", "androidx.cardview");

    public static void main(String[] args) throws Exception {
        // args[0] is the build output folder and args[1] the framework apk given to aapt with -I;
        // fewer than two arguments throw ArrayIndexOutOfBoundsException.
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        // Main AARs go to classes and test AARs to test-classes, so test-only libraries stay off
        // the main class path.
        unpackClasses(target.resolve("aars/main"), target.resolve("classes"));
        unpackClasses(target.resolve("aars/test"), target.resolve("test-classes"));
        linkResources(target, frameworkRes);
    }

    static List<Path> aars(Path dir) throws IOException {
        // A missing folder gives no AARs rather than an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so AARs are unpacked and handed to aapt in a fixed order; a later AAR
            // overwrites files of an earlier one at the same path.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void unpackClasses(Path aarDir, Path out) throws IOException {
        for (Path aar : aars(aarDir)) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Takes the AAR's classes.jar and any jar bundled under libs/; resources are
                    // read separately by linkResources.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unzipJar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Of META-INF only .kotlin_module files and services files are kept; jar manifests
                // and signature files are dropped.
                if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module") && !n.startsWith("META-INF/services/")) continue;
                Path p = out.resolve(n);
                Files.createDirectories(p.getParent());
                // Service files of several jars are concatenated so the providers of each stay
                // listed; every other file is replaced by the last jar's copy.
                if (n.startsWith("META-INF/services/") && Files.exists(p)) {
                    Files.write(p, jar.readAllBytes(), StandardOpenOption.APPEND);
                } else {
                    Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void linkResources(Path target, String frameworkRes) throws Exception {
        Path work = target.resolve("android");
        // Both output folders are wiped first so no file from an earlier run survives into this
        // one.
        deleteTree(work);
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);

        // The app's res with the pinned ids.
        Path appRes = work.resolve("app-res");
        copyTree(Paths.get("src/main/res"), appRes);
        // committed maps type to field to id from R.java; defined maps type to field to resource
        // name from the copied res.
        Map<String, Map<String, Integer>> committed = readR(Files.readString(APP_R));
        Map<String, Map<String, String>> defined = definedResources(appRes);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (var type : defined.entrySet()) {
            for (var res : type.getValue().entrySet()) {
                // Only resources R.java already lists are pinned; a new resource is left to aapt
                // and reported below as not in R.java.
                Integer id = committed.getOrDefault(type.getKey(), Map.of()).get(res.getKey());
                if (id != null) {
                    // For string app_name with id 0x7f0e001b this writes type "string", name
                    // "app_name", id "0x7f0e001b"; the name is the resource name, so style
                    // Theme.App, keyed Theme_App, keeps its dot here.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", type.getKey(), res.getValue(), id));
                }
            }
        }
        pub.append("</resources>\n");
        Files.createDirectories(appRes.resolve("values"));
        // Written into the copy, so src/main/res is untouched; it has to exist before aapt runs.
        Files.writeString(appRes.resolve("values/public.xml"), pub);

        // The libraries' res, mended for aapt 1.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes, "-J", work.resolve("r").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", appRes.toString()));
        // Packages of AARs with a non-empty R.txt; aapt writes an R.java for each through
        // --extra-packages.
        List<String> packages = new ArrayList<>();
        for (Path aar : aars(target.resolve("aars/main"))) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Path res = work.resolve("aar-res").resolve(aar.getFileName().toString()).resolve("res");
                boolean any = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.getName().startsWith("res/") || e.isDirectory()) continue;
                    // Drops the leading res/ so each AAR gets its own tree under aar-res/<aar file
                    // name>/res.
                    Path p = res.resolve(e.getName().substring(4));
                    Files.createDirectories(p.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (e.getName().endsWith(".xml")) {
                        // Mends XML for aapt 1: <id name="x"/> becomes <item type="id" name="x"/>,
                        // and every android:lStar attribute and attr declaration is removed.
                        String xml = new String(data, StandardCharsets.UTF_8)
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                        data = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(p, data);
                    any = true;
                }
                // Each AAR that has resources becomes one more -S folder after the app's, in
                // sorted AAR order.
                if (any) command.addAll(List.of("-S", res.toString()));
                ZipEntry rTxt = zip.getEntry("R.txt");
                // Only an AAR with a non-empty R.txt gets an R class; a package named by two AARs
                // is added once.
                if (rTxt != null && zip.getInputStream(rTxt).readAllBytes().length > 0) {
                    // An AAR with an R.txt but no AndroidManifest.xml makes this throw a
                    // NullPointerException.
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        // Colon-joined, for example androidx.core:androidx.appcompat.
        if (!packages.isEmpty()) command.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(work.resolve("r"));
        // inheritIO puts aapt's output in the build log; a non-zero exit fails the build and shows
        // the whole command.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", command));

        // aapt's ids must be R.java's.
        Map<String, Map<String, Integer>> linked = readR(Files.readString(work.resolve("r/" + APP_PACKAGE.replace('.', '/') + "/R.java")));
        List<String> wrong = new ArrayList<>();
        for (var type : defined.entrySet()) {
            for (String name : type.getValue().keySet()) {
                Integer want = committed.getOrDefault(type.getKey(), Map.of()).get(name);
                Integer got = linked.getOrDefault(type.getKey(), Map.of()).get(name);
                // For example, a new string foo gives "string/foo is not in R.java", and a moved
                // id gives "string/foo: R.java 2131623963, aapt 2131623964", as ids print in
                // decimal.
                if (want == null) wrong.add(type.getKey() + "/" + name + " is not in R.java");
                else if (!want.equals(got)) wrong.add(type.getKey() + "/" + name + ": R.java " + want + ", aapt " + got);
            }
        }
        if (!wrong.isEmpty()) throw new IllegalStateException("resource ids differ from R.java:\n" + String.join("\n", wrong));

        // The libraries' R classes (the app's and the committed ones stay as they are).
        for (String pkg : packages) {
            // Committed packages are skipped so their classes under src/main/java are not
            // generated a second time.
            if (COMMITTED_R.contains(pkg)) continue;
            Path r = work.resolve("r/" + pkg.replace('.', '/') + "/R.java");
            String java = Files.readString(r);
            // Gives code that refers to ColorStateListItem_android_lStar a field holding
            // ColorStateListItem_lStar's value.
            if (java.contains(" ColorStateListItem_lStar=")) {
                java = java.replace("public static final int ColorStateListItem_lStar=",
                        "public static final int ColorStateListItem_android_lStar=ColorStateListItem_lStar;\n        public static final int ColorStateListItem_lStar=");
            }
            Path out = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java);
        }

        // Robolectric finds the app through this file on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths make the file independent of the tests' working folder.
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** type -> R field name -> id, from an R.java. */
    static Map<String, Map<String, Integer>> readR(String java) {
        // TreeMaps keep types and names sorted, so public.xml and the error list come out in a
        // stable order.
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        String type = null;
        // Each class line sets the current type and each int field after it is filed under that
        // type; int[] styleable arrays don't match. From "class string" then "int
        // app_name=0x7f0e001b;" this gives string, app_name, 2131623963.
        Matcher m = Pattern.compile("class (\\w+)|int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(java);
        while (m.find()) {
            if (m.group(1) != null) type = m.group(1);
            else if (type != null) r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(2), Integer.decode(m.group(3)));
        }
        return r;
    }

    /** type -> R field name -> resource name, of what a res folder defines. */
    static Map<String, Map<String, String>> definedResources(Path res) throws IOException {
        Map<String, Map<String, String>> defined = new TreeMap<>();
        // Matches named value tags and <item> with type before or after name; groups 1 and 2, 3
        // and 4, or 6 and 5 carry type and name.
        Pattern values = Pattern.compile("<(string|plurals|dimen|color|style|bool|integer|array|string-array)\\s+name=\"([^\"]+)\"|<item\\s+type=\"(\\w+)\"\\s+name=\"([^\"]+)\"|<item\\s+name=\"([^\"]+)\"\\s+type=\"(\\w+)\"");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = p.getParent().getFileName().toString();
                // The folder name before the first dash is the type, so values-de and
                // drawable-hdpi count as values and drawable.
                String type = dir.split("-")[0];
                if (type.equals("values")) {
                    Matcher m = values.matcher(Files.readString(p));
                    while (m.find()) {
                        String t = m.group(1) != null ? m.group(1) : m.group(3) != null ? m.group(3) : m.group(6);
                        String n = m.group(2) != null ? m.group(2) : m.group(4) != null ? m.group(4) : m.group(5);
                        // String arrays live in R.array, so they are filed under array.
                        if (t.equals("string-array")) t = "array";
                        // Dots become underscores in the field name, so style Theme.App is keyed
                        // Theme_App while the value keeps Theme.App for public.xml.
                        defined.computeIfAbsent(t, k -> new TreeMap<>()).put(n.replace('.', '_'), n);
                    }
                } else {
                    // A file resource is named by what precedes its first dot, so ic_logo.xml and
                    // bar.9.png give ic_logo and bar.
                    String n = p.getFileName().toString().split("\\.")[0];
                    defined.computeIfAbsent(type, k -> new TreeMap<>()).put(n, n);
                }
            }
        }
        return defined;
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                // Files.walk gives a folder before its contents, so each parent exists before a
                // file is copied into it.
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their folder, so each folder is empty when it is
            // deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
