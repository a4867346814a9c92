/*
 * Prepares an Android library for plain Java compilation and Robolectric tests in four steps that
 * must run in order. It jetifies the old support-library AARs, unpacks every AAR, runs aapt once
 * over all of them, and then writes the test config. Step 1 swaps paths in the shared `aars` list,
 * so it has to finish before step 2 reads that list. Step 2 fills `aapt`, `packages` and
 * `assetDirs`, which step 3 turns into one command. The -S flags follow list order: the app's res
 * first, then each AAR in the given priority order.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by maven-antrun-plugin as a single-file Java program (java AndroidPrep.java ...),
 * with jetifier-processor on its class path. Properties (-Dkey=value):
 *   target      project.build.directory
 *   aars        ordered AAR list (path-separator separated), highest resource priority first
 *   jetifyAars  those of them built on the old support library: jetified first, then treated like the others
 *   testAars    test-scope AARs: only their classes are used (to target/test-classes)
 *   manifest, res, assets (optional), package, frameworkRes, aapt (default: aapt on PATH),
 *   skipR      comma list of library packages that must get no generated R class
 */
public class AndroidPrep {
  /**
   * Matches only the self-closed form, with optional whitespace before "/>"; group 1 is the name,
   * and tags with extra attributes are left alone.
   */
  static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]*)\"\\s*/>");
  /**
   * Reluctant and DOTALL, so it finds the first ` package="..."` inside the manifest tag even
   * across lines; the leading whitespace keeps attributes such as `xpackage` from matching.
   */
  static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

  @SuppressWarnings("deprecation")
  public static void main(String[] args) throws Exception {
    Path target = Paths.get(System.getProperty("target"));
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path aarRoot = target.resolve("aar");
    // unzip overwrites but never removes, so a reused NN-name directory would otherwise keep files
    // from an earlier build.
    deleteTree(aarRoot);

    // 1. jetify support-library AARs (classes, res, manifest) into target/aar-jetified/, keeping their place in the order
    List<Path> aars = list("aars"), jetify = list("jetifyAars");
    if (!jetify.isEmpty()) {
      Path outDir = Files.createDirectories(target.resolve("aar-jetified"));
      Set<FileMapping> mappings = new LinkedHashSet<>();
      for (Path in : jetify) {
        Path out = outDir.resolve(in.getFileName());
        mappings.add(new FileMapping(in.toFile(), out.toFile()));
        // Paths compare as parsed, so a jetify entry takes its AAR's slot only if it is spelled
        // the same as in `aars`; otherwise it is appended with the lowest priority.
        if (aars.contains(in)) aars.set(aars.indexOf(in), out); else aars.add(out);
      }
      Processor p = Processor.Companion.createProcessor3(
          ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
      // The loop below reads these outputs in place of the inputs, so they must exist before step
      // 2.
      p.transform2(mappings, /*copyUnmodifiedLibsAlso*/ true, /*skipLibsWithAndroidXReferences*/ false);
    }

    // 2. unpack every AAR to target/aar/NN-name/, its classes to target/classes
    List<String> aapt = new ArrayList<>(List.of(System.getProperty("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "-M", System.getProperty("manifest"), "-S", System.getProperty("res")));
    // With no property the set holds only "", which PKG can never capture, because it needs at
    // least one character.
    Set<String> skipR = new HashSet<>(Arrays.asList(System.getProperty("skipR", "").split(",")));
    // `packages` keeps distinct library packages in first-seen order for --extra-packages;
    // `assetDirs` keeps the app's assets ahead of the AARs' assets.
    List<String> packages = new ArrayList<>(), assetDirs = new ArrayList<>();
    String appAssets = System.getProperty("assets", "");
    if (!appAssets.isEmpty() && Files.isDirectory(Paths.get(appAssets))) assetDirs.add(appAssets);
    int n = 0;
    for (Path aar : aars) {
      // For example, the third AAR foo.aar unpacks to "02-foo"; the index keeps the directories
      // unique and in priority order.
      Path dir = aarRoot.resolve(String.format("%02d-%s", n++, aar.getFileName().toString().replaceFirst("\\.aar$", "")));
      unzip(aar, dir);
      // All AARs share one class directory, and a later AAR overwrites a same-named class, so for
      // classes the last AAR in the list wins.
      extractClasses(dir, classes);
      if (Files.isDirectory(dir.resolve("assets")) && hasFiles(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
      Path res = dir.resolve("res");
      // A res tree with no regular files adds no -S and no package, so that library gets no R
      // class.
      if (Files.isDirectory(res) && hasFiles(res)) {
        fixIdTags(res);
        aapt.addAll(List.of("-S", res.toString()));
        // Whenever a non-empty res exists, the unpacked AAR must also contain AndroidManifest.xml,
        // or readString throws.
        Matcher m = PKG.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find() && !skipR.contains(m.group(1)) && !packages.contains(m.group(1))) packages.add(m.group(1));
      }
    }
    // Test AARs never reach aapt; each target directory is cleared on its own, since aar-test as a
    // whole is not deleted.
    for (Path aar : list("testAars")) {
      Path dir = target.resolve("aar-test").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      deleteTree(dir);
      unzip(aar, dir);
      extractClasses(dir, testClasses);
    }

    // 3. aapt: R.java (app + every library package with resources) and the resources APK
    Path gen = target.resolve("generated-sources/aapt");
    // Clearing the whole directory drops R.java files of packages that have left the list.
    deleteTree(gen);
    Files.createDirectories(gen);
    aapt.addAll(List.of("-I", System.getProperty("frameworkRes"), "-J", gen.toString(),
        "-F", target.resolve("resources.ap_").toString()));
    for (String a : assetDirs) aapt.addAll(List.of("-A", a));
    if (!packages.isEmpty()) aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
    // Written before running so that a failure can be reproduced by hand; arguments are joined
    // with spaces and are not quoted.
    Files.write(target.resolve("aapt-command.txt"), List.of(String.join(" ", aapt)));
    // inheritIO sends aapt's output to the build log; a non-zero exit stops the build.
    Process proc = new ProcessBuilder(aapt).inheritIO().start();
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: see target/aapt-command.txt");

    // 4. tell Robolectric where the resources are (read from the test class path)
    Path cfg = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
    // Under com/android/tools in test-classes, the file is on the test class path as
    // com/android/tools/test_config.properties.
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", Paths.get(System.getProperty("manifest")).toAbsolutePath().toString());
    props.setProperty("android_resource_apk", target.resolve("resources.ap_").toAbsolutePath().toString());
    // The `package` property is required: Properties rejects a null value with a
    // NullPointerException.
    props.setProperty("android_custom_package", System.getProperty("package"));
    try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, null); }
  }

  /**
   * Returns a mutable list, because step 1 calls set and add on it; a missing property gives an
   * empty list, and blank entries are skipped.
   */
  static List<Path> list(String key) {
    List<Path> l = new ArrayList<>();
    for (String s : System.getProperty(key, "").split(File.pathSeparator)) if (!s.isBlank()) l.add(Paths.get(s));
    return l;
  }

  /**
   * Any regular file at any depth counts, so a tree of empty directories reports false.
   */
  static boolean hasFiles(Path dir) throws IOException {
    try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  /** aapt (v1) does not know aapt2's {@code <id name="x"/>} tag (androidx lifecycle/savedstate use it). */
  static void fixIdTags(Path res) throws IOException {
    try (var s = Files.walk(res)) {
      // Only XML files whose parent directory starts with "values" (values, values-v21, ...) can
      // hold these tags.
      for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values"))::iterator) {
        // For example, `<id name="foo" />` becomes `<item type="id" name="foo"/>`; readString and
        // writeString use UTF-8.
        String x = Files.readString(f), y = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
        if (!x.equals(y)) Files.writeString(f, y);
      }
    }
  }

  /** classes.jar and libs/*.jar of an unpacked AAR, merged into a class output directory. */
  static void extractClasses(Path aarDir, Path out) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    if (Files.isDirectory(aarDir.resolve("libs")))
      try (var s = Files.list(aarDir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
    for (Path jar : jars) unzip(jar, out);
  }

  static void unzip(Path zip, Path out) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String name = e.getName();
        // Directories come from createDirectories below; the jar manifest, signature files and
        // module-info are not copied into the merged output.
        if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")
            || name.endsWith("module-info.class")) continue;
        Path p = out.resolve(name).normalize();
        // Normalizing before the prefix check rejects entries such as "../x" that would land
        // outside `out`.
        if (!p.startsWith(out)) throw new IOException("bad zip entry " + name);
        Files.createDirectories(p.getParent());
        // Copies only the current entry's bytes from the stream, replacing any earlier file of
        // that name.
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order puts children before their parents, so each directory is empty when it is
    // deleted; File.delete reports failure only by returning false.
    try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
  }
}
