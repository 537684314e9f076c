// android.groovy - Android libraries (AARs) for a plain Maven build, without Gradle and without the Android SDK.
// Run by gmavenplus-plugin (goal execute, phase initialize); bindings: project, session, log.
//
// 1. Resolves the dependencies the way Gradle would, from the roots <dependencies> (compile/runtime/test)
//    plus the properties android.dependencies / android.testDependencies (AARs cannot go in <dependencies>:
//    their Gradle-written POMs break Maven's own resolution):
//    highest version wins, <type> and exact ranges [x,x] are ignored, <dependencyManagement> (with imported
//    BOMs) forces versions, Gradle module metadata constraints (androidx aligns e.g. all lifecycle-* on one
//    version) raise versions, X, X-android, X-jvm (Kotlin multiplatform names of one library) get one version, and a
//    multiplatform root stands for its platform module (Gradle metadata "available-at": X-android, else X-jvm;
//    the root's own POM dependencies are not followed; a dependency on X-jvm becomes X-android where that exists).
// 2. Replaces the project's dependencies with the flat result: each AAR is unpacked into target/android/aar/
//    and its classes.jar (+ libs/*.jar) becomes a system-scoped dependency; plain jars become ordinary
//    dependencies with exclusions *:*. Maven then only downloads files and builds class paths.
// 3. If src/main/AndroidManifest.xml exists (and android.aapt is not false): Debian's aapt compiles
//    src/main/res + every AAR's res/ against framework-res.apk into target/android/resources.ap_, writes
//    R.java for the app package and every library package into target/generated-sources/r, and writes
//    com/android/tools/test_config.properties for Robolectric as a generated test resource.
import groovy.json.JsonSlurper
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.apache.maven.model.Resource
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile

def t0 = System.currentTimeMillis()
def system = session.container.lookup(RepositorySystem)
def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.dependencyGraphTransformer = null      // keep every version seen; versions are picked below
rs.versionFilter = new org.eclipse.aether.util.graph.version.HighestVersionFilter()
def repos = project.remoteProjectRepositories
def out = new File(project.build.directory, 'android')
def frameworkRes = project.properties['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk'
def key = { g, a, c = "" -> (c ? "$g:$a:$c" : "$g:$a").toString() }
def newer = { x, y -> x == null ? y : y == null ? x : new ComparableVersion(y) > new ComparableVersion(x) ? y : x }
def fetch = { g, a, ext, v, c = '' ->     // a file from the repositories, or null
    try { system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, c, ext, v), repos, null)).artifact.file }
    catch (org.eclipse.aether.resolution.ArtifactResolutionException e) { null }
}

// ---- roots
def forced = [:]
project.dependencyManagement?.dependencies?.findAll { it.scope != 'import' }?.each { forced[key(it.groupId, it.artifactId, it.classifier)] = it.version }
def roots = []   // [g, a, classifier, version, test?]
def keep = []    // provided/system dependencies stay as written (android-all)
project.dependencies.each { d ->
    if (d.scope in ['provided', 'system']) keep << d
    else roots << [d.groupId, d.artifactId, d.classifier ?: '', d.version, d.scope == 'test']
}
['android.dependencies': false, 'android.testDependencies': true].each { prop, test ->
    (project.properties[prop] ?: '').split(/[\s,]+/).findAll { it }.each { c ->
        def p = c.split(':')
        def v = p.size() > 2 ? p[2] : forced[key(p[0], p[1])]
        if (!v) throw new IllegalStateException("$prop: no version for $c and none in <dependencyManagement>")
        roots << [p[0], p[1], '', v, test]
    }
}

// ---- resolve: collect the whole graph (all versions), pick versions, apply constraints, repeat until stable
def raised = [:]                 // key -> version, from Gradle metadata constraints and multiplatform names
def versions, mainKeys, coords
def moduleJson = [:]
def platformRoots = [:]     // key -> root entry, for the platform modules of the multiplatform roots reached
def hasAndroidTwin = [:]     // 'g:X-android:v' -> published?
def kmpRoots = [] as Set     // 'g:a:v' of multiplatform roots: their POM lists common deps, Gradle uses the platform module's
def platforms = [:]
for (int pass = 1; ; pass++) {
    def req = new CollectRequest()
    req.repositories = repos
    (raised + forced).each { k, v ->
        def (g, a, c) = (k + '::').split(':', -1)
        ['jar', 'aar'].each { ext -> req.addManagedDependency(new org.eclipse.aether.graph.Dependency(new DefaultArtifact(g, a, c, ext, v), null)) }
    }
    (roots + platformRoots.values()).each { r -> req.addDependency(new org.eclipse.aether.graph.Dependency(new DefaultArtifact(r[0], r[1], r[2], 'jar', r[3]), r[4] ? 'test' : 'compile')) }
    def root = system.collectDependencies(rs, req).root
    versions = [:]
    mainKeys = [] as Set
    coords = [:]
    def seen = [(true): Collections.newSetFromMap(new IdentityHashMap()), (false): Collections.newSetFromMap(new IdentityHashMap())]
    def visit
    def twins = [:]
    visit = { node, boolean main ->
        if (!seen[main].add(node)) return
        def a = node.artifact
        if (a.artifactId.endsWith('-jvm')) {   // an Android build takes X-android where the library publishes one
            def twin = a.artifactId[0..-5] + '-android'
            def tk = "${a.groupId}:$twin:${a.version}".toString()
            if (!hasAndroidTwin.containsKey(tk)) hasAndroidTwin[tk] = fetch(a.groupId, twin, 'pom', a.version) != null
            if (hasAndroidTwin[tk]) {
                def tkey = key(a.groupId, twin)
                def prev = twins[tkey]
                twins[tkey] = [a.groupId, twin, '', newer(prev?.getAt(3), a.version), prev ? prev[4] && !main : !main]
                return
            }
        }
        def k = key(a.groupId, a.artifactId, a.classifier)
        versions[k] = newer(versions[k], a.version)
        coords[k] = [a.groupId, a.artifactId, a.classifier]
        if (main) mainKeys << k
        if (kmpRoots.contains(k + ':' + a.version)) return   // its platform module (available-at) stands for it
        node.children.each { visit(it, main) }
    }
    root.children.each { visit(it, it.dependency.scope != 'test') }
    versions.keySet().each { k -> versions[k] = forced[k] ?: newer(versions[k], raised[k]) }
    def changed = false
    def nextPlatformRoots = [:] + twins
    def raise = { k, v -> if (!forced[k] && newer(versions[k], v) != versions[k]) { raised[k] = v; changed = true } }
    // one version for X, X-android, X-jvm
    versions.keySet().findAll { it =~ /-(android|jvm)$/ }.each { k ->
        def base = k.replaceAll(/-(android|jvm)$/, '')
        if (versions.containsKey(base)) { raise(base, versions[k]); raise(k, versions[base]) }
    }
    // Gradle module metadata: dependencyConstraints (androidx keeps each library group on one version)
    versions.each { k, v ->
        def (g, a, c) = coords[k]
        def mk = "$k:$v".toString()
        if (!moduleJson.containsKey(mk)) {
            def pom = fetch(g, a, 'pom', v)
            def f = pom && pom.text.contains('published-with-gradle-metadata') ? fetch(g, a, 'module', v) : null
            moduleJson[mk] = f ? new JsonSlurper().parse(f) : null
        }
        // Kotlin multiplatform root whose POM does not name its platform module: follow Gradle's "available-at",
        // preferring the Android variant, else the JVM one (e.g. coil-network-okhttp -> coil-network-okhttp-jvm)
        def runtimeVariants = moduleJson[mk]?.variants?.findAll { it.attributes?.'org.gradle.usage' == 'java-runtime' && it.'available-at' }
        def target = ['androidJvm', 'jvm'].findResult { pt -> runtimeVariants?.find { it.attributes?.'org.jetbrains.kotlin.platform.type' == pt } }?.'available-at'
        if (target) {
            if (kmpRoots.add(mk)) changed = true
            log.debug("android.groovy: $k:$v available-at ${target.group}:${target.module}:${target.version}")
            nextPlatformRoots[key(target.group, target.module)] = [target.group, target.module, '', target.version, !mainKeys.contains(k)]
        }
        moduleJson[mk]?.variants?.findAll { it.attributes?.'org.gradle.usage' == 'java-runtime' }?.each { variant ->
            variant.dependencyConstraints?.each { dc ->
                def ck = key(dc.group, dc.module)
                def cv = dc.version?.requires ?: dc.version?.strictly
                if (cv && versions.containsKey(ck)) raise(ck, cv)
            }
            // platform dependencies (e.g. kotlinx-coroutines-bom): their managed versions act as constraints
            variant.dependencies?.findAll { it.attributes?.'org.gradle.category' in ['platform', 'enforced-platform'] }?.each { pd ->
                def pv = pd.version?.requires ?: pd.version?.strictly
                def pk = "${pd.group}:${pd.module}:$pv".toString()
                if (!platforms.containsKey(pk)) platforms[pk] = system.readArtifactDescriptor(rs,
                        new org.eclipse.aether.resolution.ArtifactDescriptorRequest(new DefaultArtifact(pd.group, pd.module, 'pom', pv), repos, null)).managedDependencies
                platforms[pk].each { md ->
                    def ck = key(md.artifact.groupId, md.artifact.artifactId, md.artifact.classifier)
                    if (versions.containsKey(ck)) raise(ck, md.artifact.version)
                }
            }
        }
    }
    if (nextPlatformRoots != platformRoots) { platformRoots = nextPlatformRoots; changed = true }
    if (!changed) break
    if (pass == 6) { log.warn('android.groovy: versions did not settle after 6 passes'); break }
}

// ---- files: unpack AARs, build the flat dependency list
def fwAttrSet = null
def fwAttrs = {     // attributes the framework-res.apk (API 29) knows
    if (fwAttrSet == null) fwAttrSet = (['aapt', 'dump', 'resources', frameworkRes].execute().text =~ /android:attr\/(\w+)/).collect { it[1] } as Set
    fwAttrSet
}
def deps = []
def aars = []        // [dir, package, scope] of every AAR
def missing = []
def ex = { [new Exclusion(groupId: '*', artifactId: '*')] }
versions.keySet().sort().each { k ->
    def v = versions[k]
    def (g, a, cl) = coords[k]
    def scope = mainKeys.contains(k) ? 'compile' : 'test'
    if (k.endsWith('-jvm') && versions.containsKey(k[0..-5] + '-android')) return   // Android variant present: JVM one not used
    def pom = fetch(g, a, 'pom', v)
    if (!pom) { missing << "$k:$v"; return }
    def packaging = (pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/).with { it.find() ? it.group(1) : 'jar' }
    if (packaging == 'pom') return
    if (packaging != 'aar') {
        if (!fetch(g, a, 'jar', v, cl)) { missing << "$k:$v (jar)"; return }
        deps << new Dependency(groupId: g, artifactId: a, classifier: cl ?: null, version: v, scope: scope, exclusions: ex())
        return
    }
    def aar = fetch(g, a, 'aar', v, cl)
    if (!aar) { missing << "$k:$v (aar)"; return }
    def dir = new File(out, "aar/$g-$a-$v")
    if (!dir.exists()) {
        new ZipFile(aar).withCloseable { z ->
            z.entries().findAll { !it.directory }.each { e ->
                def f = new File(dir, e.name); f.parentFile.mkdirs(); f.bytes = z.getInputStream(e).bytes
            }
        }
        dir.mkdirs()
        // make the res/ digestible for aapt (v1) linked against API 29's framework-res:
        // aapt2's <id name="x"/> short form; android: attributes newer than the framework (android:lStar)
        def res = new File(dir, 'res')
        if (res.exists()) res.eachFileRecurse { f ->
            if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
                def t = f.text
                def t2 = t.replaceAll(/<id\s+name=/, '<item type="id" name=')
                t2 = t2.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, n -> n in fwAttrs() ? all : "<attr name=\"android_$n\" format=\"float|reference|color|dimension|integer|string|boolean\"/>" }
                t2 = t2.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in fwAttrs() ? all : '' }
                if (t2 != t) f.text = t2
            }
        }
    }
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.eachWithIndex { j, i ->
        deps << new Dependency(groupId: g, artifactId: i == 0 ? a : "$a-${j.name - '.jar'}", version: v,
                scope: 'system', systemPath: j.absolutePath, exclusions: ex())
    }
    def m = new File(dir, 'AndroidManifest.xml')
    if (m.exists()) aars << [dir, (m.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }, scope]
}
project.dependencies.clear()
project.dependencies.addAll(keep + deps)
project.dependencyArtifacts = null     // Maven resolves the new list before the next mojo that needs it
project.resolvedArtifacts = null
missing.each { log.warn("android.groovy: NOT RESOLVABLE from the repositories, left out: $it") }
out.mkdirs()
new File(out, 'classpath.txt').text = deps.collect { "${it.groupId}:${it.artifactId}:${it.version}:${it.scope}" }.join('\n') + '\n'
log.info("android.groovy: ${deps.size()} class path entries (${deps.count { it.scope == 'system' }} from AARs), list in target/android/classpath.txt, ${System.currentTimeMillis() - t0} ms")

// ---- resources: aapt
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
if (manifest.exists() && project.properties['android.aapt'] != 'false') {
    def gen = new File(project.build.directory, 'generated-sources/r')
    def apk = new File(out, 'resources.ap_')
    gen.deleteDir(); gen.mkdirs()
    def appPkg = (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
    // manifest for the tests: the app's, plus the <activity> entries of test-scope AARs (as AGP's merger would
    // add them; e.g. ui-test-manifest declares androidx.activity.ComponentActivity for createComposeRule())
    def acts = aars.findAll { it[2] == 'test' }.collectMany { d, p, sc ->
        def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
        def doc = dbf.newDocumentBuilder().parse(new File(d, 'AndroidManifest.xml'))
        def nodes = doc.getElementsByTagName('activity')
        def ns = 'http://schemas.android.com/apk/res/android'
        (0..<nodes.length).collect { i ->
            def e = nodes.item(i)
            def n = e.getAttributeNS(ns, 'name')
            if (n.startsWith('.')) e.setAttributeNS(ns, 'android:name', p + n)
            def w = new StringWriter()
            def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
            tf.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, 'yes')
            tf.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(w))
            w.toString()
        }
    }
    def testManifest = new File(out, 'manifest/AndroidManifest.xml')   // aapt wants this file name
    testManifest.parentFile.mkdirs()
    testManifest.text = acts ? manifest.text.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(acts.join('\n') + '\n</application>')) : manifest.text
    // aapt (API 29) rejects newer manifest attributes (android:dataExtractionRules): it gets a copy without them,
    // Robolectric the whole manifest
    def aaptManifest = new File(out, 'manifest-aapt/AndroidManifest.xml'); aaptManifest.parentFile.mkdirs()
    aaptManifest.text = testManifest.text.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> n in fwAttrs() ? all : '' }
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', aaptManifest.path, '-I', frameworkRes, '-F', apk.path, '-J', gen.path]
    def res = new File(project.basedir, 'src/main/res')
    if (res.exists()) cmd += ['-S', res.path]
    def assets = new File(project.basedir, 'src/main/assets')
    if (assets.exists()) cmd += ['-A', assets.path]
    aars.each { d, p, sc -> if (new File(d, 'res').exists()) cmd += ['-S', new File(d, 'res').path] }
    def libPkgs = aars.collect { it[1] }.findAll { it && it != appPkg }.unique()
    if (libPkgs) cmd += ['--extra-packages', libPkgs.join(':')]
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def text = proc.inputStream.text
    if (proc.waitFor() != 0) { log.error(text); throw new IllegalStateException('aapt failed') }
    // the packages whose R.java is given in src keep it, with its fixed ids (pinned in res/values/public.xml)
    ([appPkg] + libPkgs).each { p -> if (new File(project.basedir, "src/main/java/${p.replace('.', '/')}/R.java").exists()) new File(gen, "${p.replace('.', '/')}/R.java").delete() }
    project.addCompileSourceRoot(gen.path)
    def tr = new File(project.build.directory, 'generated-test-resources/android')
    def tc = new File(tr, 'com/android/tools/test_config.properties'); tc.parentFile.mkdirs()
    tc.text = "android_merged_manifest=${testManifest.absolutePath}\n" +
              "android_resource_apk=${apk.absolutePath}\n" +
              (assets.exists() ? "android_merged_assets=${assets.absolutePath}\n" : '') +
              "android_custom_package=${appPkg}\n"
    project.addTestResource(new Resource(directory: tr.path))
    log.info("android.groovy: aapt ok, R for $appPkg + ${libPkgs.size()} library packages")
}
