// Build helper run with `java tools/AarTool.java <command> ...` (no compile step); see README "Build".
//   classes   <aars.txt> <outDir>                      unpack each AAR's classes.jar and libs/*.jar into outDir
//   unshade   <in.jar> <out.jar>                       rewrite org.jetbrains.kotlin.com.intellij -> com.intellij
//   resources <aars.txt> <manifest> <res> <assets> <work> <genDir> <testClassesDir> <extraPackages>
//             stage res for aapt1, run aapt once, write one R.java per library package from its R.txt
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The classes and resources commands each compare a stamp file with a key built from their inputs
 * and return early when it matches; unshade compares file times instead.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        // args[0] picks the command, and the remaining arguments are read by position; an unknown
        // command throws with its name, and too few arguments end in
        // ArrayIndexOutOfBoundsException.
        switch (args[0]) {
            case "classes": classes(Paths.get(args[1]), Paths.get(args[2])); break;
            case "unshade": unshade(Paths.get(args[1]), Paths.get(args[2])); break;
            case "resources": resources(args); break;
            default: throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * The list file holds one classpath-style string whose paths are joined by the platform path
     * separator (':' on Unix); entries not ending in .aar, such as plain jars, are skipped, and an
     * empty or blank file gives an empty list.
     */
    static List<Path> aars(Path list) throws IOException {
        String text = new String(Files.readAllBytes(list), StandardCharsets.UTF_8).trim();
        List<Path> out = new ArrayList<>();
        if (text.isEmpty()) return out;
        for (String p : text.split(File.pathSeparator)) if (p.endsWith(".aar")) out.add(Paths.get(p.trim()));
        return out;
    }

    /**
     * True only when the stamp exists and holds exactly the current key, so any change in the file
     * set, their order, a modification time or the extra text reruns the command.
     */
    static boolean upToDate(Path stamp, String key) throws IOException {
        return Files.exists(stamp) && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(key);
    }

    /**
     * The key is the extra text on the first line, then one line per file with its path and
     * modification time in milliseconds, e.g. "classes" then "/libs/a.aar 123"; files stay in the
     * given order, so callers must pass a stable order.
     */
    static String key(List<Path> files, String extra) throws IOException {
        StringBuilder sb = new StringBuilder(extra).append('\n');
        for (Path p : files) sb.append(p).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append('\n');
        return sb.toString();
    }

    // ---------- classes ----------
    static void classes(Path list, Path out) throws IOException {
        List<Path> aars = aars(list);
        Path stamp = out.resolve(".aar-stamp");
        String key = key(aars, "classes");
        if (upToDate(stamp, key)) { System.out.println("AarTool classes: up to date"); return; }
        // out is emptied first so classes from AARs since dropped from the list do not linger; the
        // stamp is written only at the end, so an interrupted run is redone.
        deleteTree(out);
        Files.createDirectories(out);
        // Service files from all jars are merged here, because the same META-INF/services path in
        // two jars would otherwise overwrite one another; the TreeMap writes them in a stable
        // order.
        Map<String, StringBuilder> services = new TreeMap<>();
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only classes.jar and jars anywhere under libs/ are unpacked, each read as a
                    // stream straight from the AAR without extracting it to disk.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            unjar(jar, out, services);
                        }
                    }
                }
            }
        }
        // Each merged file holds every jar's provider lines, one block per jar in AAR order;
        // duplicate lines are kept.
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            Path p = out.resolve(s.getKey());
            Files.createDirectories(p.getParent());
            Files.write(p, s.getValue().toString().getBytes(StandardCharsets.UTF_8));
        }
        Files.write(stamp, key.getBytes(StandardCharsets.UTF_8));
        System.out.println("AarTool classes: " + aars.size() + " AARs");
    }

    /**
     * When two jars hold the same path, the one unpacked later replaces the earlier.
     */
    static void unjar(ZipInputStream jar, Path out, Map<String, StringBuilder> services) throws IOException {
        ZipEntry e;
        while ((e = jar.getNextEntry()) != null) {
            if (e.isDirectory()) continue;
            String n = e.getName();
            // On a ZipInputStream this reads only to the end of the current entry.
            byte[] data = jar.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            // Normalising and then checking the prefix skips entry names that would land outside
            // out, such as ones starting with ../.
            Path p = out.resolve(n).normalize();
            if (!p.startsWith(out)) continue;
            Files.createDirectories(p.getParent());
            Files.write(p, data);
        }
    }

    // ---------- unshade ----------
    static void unshade(Path in, Path out) throws IOException {
        // Skipped only when out is strictly newer than in; equal times redo the rewrite.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) {
            System.out.println("AarTool unshade: up to date");
            return;
        }
        Files.createDirectories(out.getParent());
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                byte[] data = zin.readAllBytes();
                String n = e.getName();
                // Class files get their constant-pool strings rewritten, service files get both
                // the slash and the dot forms replaced, and all other entries are copied
                // unchanged.
                if (n.endsWith(".class")) data = rewriteClass(data);
                else if (n.startsWith("META-INF/services/")) data = replace(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // A fresh ZipEntry carries only the name, so each copy uses default compression
                // and a new time instead of the source entry's settings.
                zout.putNextEntry(new ZipEntry(n));
                zout.write(data);
                zout.closeEntry();
            }
        }
        System.out.println("AarTool unshade: " + out);
    }

    /**
     * The slash form matches internal names and descriptors such as
     * Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement;, and the dot form matches class names
     * written with dots.
     */
    static String replace(String s) {
        return s.replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
    }

    /**
     * Parses only as far as the end of the constant pool: the magic number, the minor and major
     * versions and the entry count are copied as read.
     */
    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 64);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // The count is one more than the slots used, and slot 0 is unused, so the loop starts at
        // 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Only string entries change: writeUTF writes the same two-byte-length modified
                // UTF-8 form that readUTF read, with the length recomputed for the shorter text.
                case 1: out.writeUTF(replace(in.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Eight-byte entries take two pool slots in the class-file format, so i skips the
                // next index; other tags are copied by their fixed size.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag stops the rewrite, because without its size the start of every
                // later entry is unknown.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to constants by index, not by byte offset, so it is
        // copied unchanged even though strings may have shrunk.
        out.write(in.readAllBytes());
        out.flush();
        return bos.toByteArray();
    }

    // ---------- resources ----------
    static void resources(String[] a) throws Exception {
        List<Path> aars = aars(Paths.get(a[1]));
        Path manifest = Paths.get(a[2]).toAbsolutePath(), res = Paths.get(a[3]).toAbsolutePath(), assets = Paths.get(a[4]).toAbsolutePath();
        Path work = Paths.get(a[5]).toAbsolutePath(), gen = Paths.get(a[6]).toAbsolutePath(), testClasses = Paths.get(a[7]).toAbsolutePath();
        String extra = a.length > 8 ? a[8] : "";
        List<Path> inputs = new ArrayList<>(aars);
        inputs.add(manifest);
        // Every file under res and assets counts toward the key, sorted so the key does not depend
        // on listing order; a missing folder adds nothing.
        for (Path root : new Path[]{res, assets})
            if (Files.isDirectory(root)) try (Stream<Path> s = Files.walk(root)) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
        String key = key(inputs, "resources " + extra);
        Path stamp = work.resolve(".res-stamp");
        // Even when nothing else is redone, the test config is rewritten, so it exists whenever
        // this command succeeds.
        if (upToDate(stamp, key) && Files.isDirectory(gen)) { System.out.println("AarTool resources: up to date"); writeTestConfig(manifest, work, testClasses, manifestPackage(manifest)); return; }
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);
        // stage the app's res: navigation -> xml, every @+id declared
        Path appRes = work.resolve("app-res");
        Set<String> ids = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        // Each file must sit inside a subfolder of res, because subpath(1, ...) needs a second
        // path part.
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = res.relativize(f);
                String dir = rel.getName(0).toString();
                // Navigation folders, with any qualifier, are staged as xml folders with the same
                // qualifier: navigation-v21 becomes xml-v21.
                if (dir.startsWith("navigation")) dir = "xml" + dir.substring("navigation".length());
                Path target = appRes.resolve(dir).resolve(rel.subpath(1, rel.getNameCount()).toString());
                Files.createDirectories(target.getParent());
                if (f.toString().endsWith(".xml")) {
                    // References to graphs switch to @xml/ to match, and each @+id name in any XML
                    // file is collected, e.g. @+id/homeFragment gives homeFragment.
                    String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("@navigation/", "@xml/");
                    Matcher m = plusId.matcher(text);
                    while (m.find()) ids.add(m.group(1));
                    Files.write(target, text.getBytes(StandardCharsets.UTF_8));
                } else Files.copy(f, target);
            }
        }
        Files.createDirectories(appRes.resolve("values"));
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) idXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // The collected names, sorted and without duplicates, are declared as id items in one
        // values file, so each gets an R.id field whichever folder named it.
        Files.write(appRes.resolve("values/aapt1_ids.xml"), idXml.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        // unpack the libraries
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", appRes.toString()));
        // LinkedHashMap keeps AAR order for the generated R classes.
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        int i = 0;
        for (Path aar : aars) {
            // The index prefix keeps folders apart when two AARs share a file name.
            Path dir = work.resolve("aar/" + (i++) + "-" + aar.getFileName().toString().replace(".aar", ""));
            String pkg = null;
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Only what aapt needs (res, assets, R.txt and the manifest) is extracted;
                    // classes are left to the classes command.
                    if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path p = dir.resolve(n);
                        Files.createDirectories(p.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, p); }
                        if (n.startsWith("res/")) hasRes = true;
                    }
                }
            }
            Path man = dir.resolve("AndroidManifest.xml");
            // pkg stays null when the AAR has no manifest or no package attribute in it, and then
            // no R class is written for that library.
            if (Files.exists(man)) pkg = manifestPackage(man);
            if (hasRes) {
                // Library values are patched before aapt reads them, and each library's res joins
                // the command as another -S after the app's.
                patchValues(dir.resolve("res"));
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            if (Files.isDirectory(dir.resolve("assets"))) { cmd.add("-A"); cmd.add(dir.resolve("assets").toString()); }
            // The first AAR to claim a package keeps it, and an empty R.txt is skipped.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) libRTxt.putIfAbsent(pkg, dir.resolve("R.txt"));
        }
        // -J makes aapt write R.java for the app package and any extra packages into gen, -F
        // writes resources.ap_, and --output-text-symbols writes the final R.txt into work, which
        // is read back below.
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", work.resolve("resources.ap_").toString(), "--output-text-symbols", work.toString()));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(extra); }
        // The command is saved first, so a failing run can be repeated by hand from the file named
        // in the exception.
        Files.write(work.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        // inheritIO shows aapt's output on this console; a non-zero exit aborts before the stamp
        // is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed; command in " + work.resolve("aapt-command.txt"));
        // final symbols
        Map<String, String> symbols = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // Lines read "type class name value", e.g. "int string app_name 0x7f0e0001" or "int[]
            // styleable View { 0x..., 0x... }"; the limit of four keeps an array in one part, and
            // the key "string app_name" leaves out the value.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) symbols.put(parts[1] + " " + parts[2], line);
        }
        String appPkg = manifestPackage(manifest);
        // aapt already wrote R.java for the app and the extra packages, so those are skipped; an
        // empty extra splits into one empty name, which matches no package.
        Set<String> done = new HashSet<>(Arrays.asList(extra.split(":")));
        done.add(appPkg);
        for (Map.Entry<String, Path> lib : libRTxt.entrySet()) {
            if (done.contains(lib.getKey())) continue;
            writeLibraryR(lib.getKey(), lib.getValue(), symbols, gen);
        }
        writeNavigationAliases(gen, appPkg, extra, ids, res);
        writeTestConfig(manifest, work, testClasses, appPkg);
        // The stamp is written last, so a failure anywhere above makes the next run redo
        // everything.
        Files.write(stamp, key.getBytes(StandardCharsets.UTF_8));
        System.out.println("AarTool resources: " + aars.size() + " AARs, " + libRTxt.size() + " library R classes");
    }

    /**
     * Only the unqualified res/navigation folder is listed, and each file name without .xml
     * becomes a graph, e.g. main_graph.xml gives main_graph.
     */
    static void writeNavigationAliases(Path gen, String appPkg, String extra, Set<String> ids, Path res) throws IOException {
        List<String> graphs = new ArrayList<>();
        for (String d : new String[]{"navigation"}) {
            Path dir = res.resolve(d);
            if (Files.isDirectory(dir)) try (Stream<Path> s = Files.list(dir)) {
                s.forEach(f -> graphs.add(f.getFileName().toString().replaceFirst("\\.xml$", "")));
            }
        }
        if (graphs.isEmpty()) return;
        List<String> pkgs = new ArrayList<>();
        pkgs.add(appPkg);
        if (!extra.isEmpty()) pkgs.addAll(Arrays.asList(extra.split(":")));
        // R.java must already exist in gen for the app and for every extra package, or
        // readAllBytes throws.
        for (String pkg : pkgs) {
            Path r = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            String text = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            // Each alias reads the xml field of the same R, e.g. navigation.main_graph =
            // xml.main_graph, so R.navigation gives the id of the staged xml resource.
            for (String g : graphs) nav.append("        public static final int ").append(g).append(" = xml.").append(g).append(";\n");
            nav.append("    }\n");
            // The nested class goes before the file's last closing brace, which must be the one
            // that closes R.
            int end = text.lastIndexOf('}');
            Files.write(r, (text.substring(0, end) + nav + "}\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    static void writeTestConfig(Path manifest, Path work, Path testClasses, String pkg) throws IOException {
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        String text = "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + work.resolve("resources.ap_")
                + "\nandroid_custom_package=" + pkg + "\n";
        Files.write(cfg, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fields take their values from the final table aapt built in this run, not from the library's
     * own R.txt values.
     */
    static void writeLibraryR(String pkg, Path rtxt, Map<String, String> symbols, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        int missing = 0;
        for (String line : Files.readAllLines(rtxt)) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            // A library symbol is found by class and name, and the type, name and value then come
            // from the final line, e.g. final "int string app_name 0x7f100023" gives int app_name
            // = 0x7f100023 in class string.
            String fin = symbols.get(parts[1] + " " + parts[2]);
            if (fin == null) { missing++; continue; }
            String[] f = fin.split(" ", 4);
            StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
            String value = f[3].trim();
            // Styleable arrays keep aapt's braced list, which is already a Java array initializer.
            if (f[0].equals("int[]")) sb.append("        public static final int[] ").append(f[2]).append(" = ").append(value).append(";\n");
            else sb.append("        public static final int ").append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("/* Generated by tools/AarTool.java from the library's R.txt. */\npackage ").append(pkg).append(";\n\npublic final class R {\n");
        // Nested classes come in name order, and their fields in the library R.txt's order.
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            java.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        java.append("}\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, java.toString().getBytes(StandardCharsets.UTF_8));
        // Symbols absent from the final table are counted and reported instead of failing the
        // build.
        if (missing > 0) System.out.println("AarTool: " + pkg + ": " + missing + " R.txt symbols not in the final table (left out)");
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The text is searched, not parsed: the first package="..." wins, and null comes back when
        // there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    // aapt1 cannot read three constructs that aapt2 writes into library values
    static void patchValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files whose folder name starts with values, such as values-v21, are
            // patched.
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern idTag = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        Pattern attr = Pattern.compile("<attr(\\s[^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL);
        Pattern attrName = Pattern.compile("name=\"([^\"]+)\"");
        for (Path f : files) {
            String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            String orig = text;
            // <id name="x"/> becomes the equivalent <item type="id" name="x"/>.
            text = idTag.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
            Matcher sm = styleable.matcher(text);
            StringBuffer sb = new StringBuffer();
            // The lazy match ends each declare-styleable block at its own closing tag, and attrs
            // are rewritten only inside such blocks.
            while (sm.find()) {
                Matcher am = attr.matcher(sm.group(2));
                StringBuffer body = new StringBuffer();
                Set<String> seen = new HashSet<>();
                while (am.find()) {
                    Matcher nm = attrName.matcher(am.group(1));
                    String name = nm.find() ? nm.group(1) : "";
                    // android: attrs lose their format, e.g. <attr name="android:textColor"
                    // format="color"/> becomes <attr name="android:textColor"/>; other attrs stay
                    // as written.
                    String repl;
                    // A name already seen in the same block is removed, keeping the first; attrs
                    // without a name share the empty name, so only the first of them stays.
                    if (!seen.add(name)) repl = "";
                    else if (name.startsWith("android:")) repl = "<attr" + am.group(1).replaceAll("\\s*format=\"[^\"]*\"", "") + am.group(2);
                    else repl = am.group(0);
                    // quoteReplacement stops $ and backslashes in the XML from being read as group
                    // references.
                    am.appendReplacement(body, Matcher.quoteReplacement(repl));
                }
                am.appendTail(body);
                sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + body + sm.group(3)));
            }
            sm.appendTail(sb);
            text = sb.toString();
            // A file is rewritten only when it changed.
            if (!text.equals(orig)) Files.write(f, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists each path after its children, so contents are deleted before
            // their folder.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
