/*
 * Prepares an Android build that plain Maven and Robolectric can use. It unpacks AAR class jars
 * into the class output, copies AAR resources aside, turns repeated attr definitions into
 * references, and then runs aapt once to write R sources and a resource apk. main runs every step
 * in order and returns early when a stamp file is at least as new as the newest input. The helpers
 * share no state except the seen set that rewriteAttrs carries across resource directories, so the
 * order of those calls decides which definition survives. The stamp is written only after aapt
 * exits with code zero.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Android step of the Maven build, run by exec-maven-plugin in generate-sources (JDK
 * single-file program).
 *
 * Maven puts no AAR on a class path, so each AAR that copy-dependencies left in target/aar has its
 * classes.jar (and libs/*.jar) unpacked into target/classes, androidx.* last so that their newer
 * copies of the classes shared with the support library win. Then one Debian aapt pass over
 * src/main/res and every AAR's res/ writes all R classes, with the same ids, into
 * target/generated-sources/r, and the resource apk that Robolectric loads into target/resources.ap_.
 *
 * Arguments: project dir, build dir, framework-res.apk, extra R packages (colon separated).
 */
public class PrepareAndroid {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        String extraPackages = args[3];

        Path aarDir = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Path rDir = target.resolve("generated-sources").resolve("r");
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");

        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarDir)) {
            try (Stream<Path> s = Files.list(aarDir)) {
                // Only .aar files count. When aarDir does not exist the list stays empty and only
                // the app's own resources are packaged.
                aars = s.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());
            }
        }
        // androidx last, so its classes overwrite the support library's copies.
        aars.sort((a, b) -> {
            boolean ax = a.getFileName().toString().startsWith("androidx.");
            boolean bx = b.getFileName().toString().startsWith("androidx.");
            if (ax != bx) {
                // For example, androidx.core.aar against support-v4.aar gives ax true and bx
                // false, so the result is 1 and androidx sorts after it. Within one group the
                // order is by file name.
                return ax ? 1 : -1;
            }
            return a.getFileName().toString().compareTo(b.getFileName().toString());
        });

        // The newest input is the largest modification time over the res, manifest and assets
        // trees, every AAR and this script. newest returns 0 for a missing path, so an absent
        // assets directory does not block the check.
        long newestInput = Math.max(newest(res), Math.max(newest(manifest), newest(assets)));
        for (Path aar : aars) {
            newestInput = Math.max(newestInput, Files.getLastModifiedTime(aar).toMillis());
        }
        newestInput = Math.max(newestInput, Files.getLastModifiedTime(base.resolve("build/PrepareAndroid.java")).toMillis());
        Path stamp = target.resolve("prepare-android.stamp");
        // The skip needs the stamp, the apk and the R directory to exist. Deleting any of them
        // forces a full rerun even when nothing else changed.
        if (Files.exists(stamp) && Files.exists(apk) && Files.isDirectory(rDir)
                && Files.getLastModifiedTime(stamp).toMillis() >= newestInput) {
            System.out.println("PrepareAndroid: up to date");
            return;
        }

        // aar-res is wiped so that resources of AARs no longer in aarDir never reach aapt. The
        // classes directory is not cleared; unpacked files simply overwrite what is there.
        deleteTree(aarRes);
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        // Empty pieces from doubled, leading or trailing colons are skipped, so "a::b" yields a
        // and b.
        for (String p : extraPackages.split(":")) {
            if (!p.isEmpty()) {
                packages.add(p);
            }
        }
        String appPackage = manifestPackage(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));

        for (Path aar : aars) {
            // Only a trailing ".aar" is stripped. The name becomes this AAR's own subdirectory of
            // aar-res, so two AARs' res trees never overwrite each other.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                boolean hasRes = false;
                String rTxt = "";
                String pkg = null;
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String n = e.getName();
                    if (e.isDirectory()) {
                        continue;
                    }
                    // Jars are unpacked in the sorted aars order with REPLACE_EXISTING, so a class
                    // present in two AARs ends up as the later AAR's copy.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unpackJar(in, classes);
                        }
                    } else if (n.startsWith("res/")) {
                        hasRes = true;
                        Path out = aarRes.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else if (n.equals("R.txt")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            rTxt = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    } else if (n.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            pkg = manifestPackage(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                }
                if (hasRes) {
                    // Only AARs that actually contain res/ entries become an extra -S directory
                    // for aapt.
                    resDirs.add(aarRes.resolve(name).resolve("res"));
                }
                // An AAR's package gets its own R class only if its manifest names a package, its
                // R.txt is not blank, and the package differs from the app's, which the -M
                // manifest already covers.
                if (pkg != null && !rTxt.trim().isEmpty() && !pkg.equals(appPackage)) {
                    packages.add(pkg);
                }
            }
        }

        // aapt v1 refuses a second definition of an attr with a format or values: the later ones
        // become references.
        Set<String> seen = new HashSet<>();
        // The app's res is processed first, so its attr definitions claim their names in seen and
        // the AARs' later copies become references.
        rewriteAttrs(res, seen);
        for (Path dir : resDirs) {
            rewriteAttrs(dir, seen);
        }

        // The R output is wiped so that R classes of packages dropped from the list do not linger
        // from an earlier run.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>();
        cmd.add("aapt");
        cmd.add("package");
        // -f overwrites an existing apk, -m writes R files into package directories under -J, and
        // --auto-add-overlay lets later -S directories add resources missing from earlier ones.
        cmd.add("-f");
        cmd.add("-m");
        cmd.add("--auto-add-overlay");
        cmd.add("-M");
        cmd.add(manifest.toString());
        cmd.add("-S");
        cmd.add(res.toString());
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        // -A is passed only when the assets directory exists.
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.add("-I");
        cmd.add(frameworkRes);
        cmd.add("-J");
        cmd.add(rDir.toString());
        cmd.add("-F");
        cmd.add(apk.toString());
        List<String> sorted = new ArrayList<>(packages);
        // A null comparator sorts in natural string order, which gives aapt a stable package list
        // from the unordered set.
        sorted.sort(null);
        cmd.add("--extra-packages");
        cmd.add(String.join(":", sorted));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed with exit code " + rc);
        }
        // The stamp is written only on success, so a failed aapt run leaves no stamp and the next
        // build retries everything.
        Files.write(stamp, new byte[0]);
        System.out.println("PrepareAndroid: " + aars.size() + " AARs, R for " + sorted.size() + " extra packages");
    }

    private static String manifestPackage(String xml) {
        // Finds the first double-quoted package attribute anywhere in the text. For example,
        // package="com.example.app" yields com.example.app. Text without a match yields null.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            String n = e.getName();
            // META-INF entries of every jar are left out, so jar manifests and signature files are
            // not copied into the classes directory.
            if (e.isDirectory() || n.startsWith("META-INF/")) {
                continue;
            }
            Path out = classes.resolve(n).normalize();
            // After normalize, an entry such as "../x" would resolve outside classes; entries like
            // that are skipped rather than written.
            if (!out.startsWith(classes)) {
                continue;
            }
            Files.createDirectories(out.getParent());
            // Files.copy reads zin only to the end of the current entry, and getNextEntry then
            // moves on to the next one.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void rewriteAttrs(Path resDir, Set<String> seen) throws Exception {
        if (!Files.isDirectory(resDir)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(resDir)) {
            // Keeps only XML files whose own parent directory name starts with "values", such as
            // values or values-v21. Sorting fixes which file's definition counts as the first one.
            files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        for (Path file : files) {
            Document doc = f.newDocumentBuilder().parse(file.toFile());
            boolean changed = false;
            NodeList attrs = doc.getElementsByTagName("attr");
            // getElementsByTagName returns a live list, so the elements are copied out first.
            // Otherwise removing nodes inside the loop would shift the indexes.
            List<Element> list = new ArrayList<>();
            for (int i = 0; i < attrs.getLength(); i++) {
                list.add((Element) attrs.item(i));
            }
            for (Element attr : list) {
                String name = attr.getAttribute("name");
                // An attr is a definition when it has a format attribute or any element child,
                // such as an enum or flag. A bare attr name is already a reference and is skipped,
                // as are android: names.
                boolean definition = attr.hasAttribute("format") || hasElementChild(attr);
                if (!definition || name.startsWith("android:")) {
                    continue;
                }
                // The first definition of each name is kept and recorded in seen; only repeats
                // reach the code below.
                if (seen.add(name)) {
                    continue;
                }
                changed = true;
                Node parent = attr.getParentNode();
                // Inside a declare-styleable, the repeat loses its format and children but stays
                // as a reference, so the styleable keeps the entry. Anywhere else the repeat is
                // removed outright.
                if ("declare-styleable".equals(parent.getNodeName())) {
                    attr.removeAttribute("format");
                    while (attr.getFirstChild() != null) {
                        attr.removeChild(attr.getFirstChild());
                    }
                } else {
                    parent.removeChild(attr);
                }
            }
            // Only files with a removed or stripped attr are written back; the others keep their
            // bytes and modification times.
            if (changed) {
                javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.transform(new DOMSource(doc), new StreamResult(file.toFile()));
            }
        }
    }

    private static boolean hasElementChild(Element e) {
        // Text and comment nodes do not count; only an element child does.
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    private static long newest(Path p) throws IOException {
        if (!Files.exists(p)) {
            return 0;
        }
        try (Stream<Path> s = Files.walk(p)) {
            // Walks the whole tree, including p itself, and takes the largest lastModified of all
            // of them.
            return s.mapToLong(x -> x.toFile().lastModified()).max().orElse(0);
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            // Deepest paths are deleted first, so every directory is already empty when its turn
            // comes. For example, a/b/c.txt (three names) goes before a/b, which goes before a.
            for (Path x : s.sorted((a, b) -> b.getNameCount() - a.getNameCount()).collect(Collectors.toList())) {
                Files.delete(x);
            }
        }
    }
}
