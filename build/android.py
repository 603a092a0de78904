#!/usr/bin/env python3
"""Android steps beside Maven, run from pom.xml at generate-sources.

1. Unzips each AAR (target/aar: main, target/aar-test: test only); its classes.jar and libs/*.jar go into
   target/classes (test-only ones into target/test-classes).
2. Builds the resource package target/app.ap_ with Debian's aapt from src/main/res and the libraries' res/
   (rewritten where aapt 1 refuses newer XML), ids pinned to the committed R.java through public.xml.
3. Writes an R class for each library package from aapt's symbols and compiles it into target/classes.
4. Writes com/android/tools/test_config.properties for Robolectric.
With the argument di-index (at process-classes): lets the core's Di scan its own classes, apart from the unpacked
libraries, and ships the index that Di writes as the resource META-INF/reflections/dp-core-reflections.json.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
APP_PACKAGE = 'cz.valnovia.letosdeckem'
FRAMEWORK = os.path.join(T, 'android-all-14.jar')  # API 34 resources that the libraries need
MAX_API = 34


def unpack(aar_dir, classes_dir):
    done = []
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        out = os.path.join(T, 'aar-x', name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module') or '/services/' in n])
        done.append(out)
    return done


def api_of(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="android:', '<attr name="android:', text)
    text = re.sub(r'<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+)\s*</dimen>', r'<item type="dimen" format="float" name="\1">\2</item>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%)\s*</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        if api_of(folder) > MAX_API:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding='utf-8') as fh:
                text = fh.read()
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            with open(d, 'w', encoding='utf-8') as fh:
                fh.write(text)


def macros_of(res):
    macros = {}
    values = os.path.join(res, 'values')
    if os.path.isdir(values):
        for f in os.listdir(values):
            with open(os.path.join(values, f), encoding='utf-8') as fh:
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', fh.read()):
                    macros[m.group(1)] = m.group(2).strip()
    return macros


def public_xml():
    """public.xml pinning each id of the committed R.java whose resource exists in src/main/res."""
    with open(os.path.join(ROOT, 'src/main/java/cz/valnovia/letosdeckem/R.java'), encoding='utf-8') as fh:
        r = fh.read()
    res = os.path.join(ROOT, 'src/main/res')
    defined = {}
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        kind = folder.split('-')[0]
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if kind != 'values':
                defined[(kind, f.split('.')[0])] = f.split('.')[0]
            with open(path, encoding='utf-8', errors='ignore') as fh:
                text = fh.read()
            for m in re.finditer(r'@\+id/(\w+)', text):
                defined[('id', m.group(1))] = m.group(1)
            if kind == 'values':
                for m in re.finditer(r'<(\w+)\s+(?:type="(\w+)"\s+)?name="([\w.]+)"', text):
                    tag, typ, name = m.groups()
                    typ = typ or {'item': None, 'declare-styleable': 'styleable'}.get(tag, tag)
                    if typ:
                        defined[(typ, name.replace('.', '_'))] = name
    entries = []
    for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r, re.S):
        for name, value in re.findall(r'int (\w+) = (0x[0-9a-f]+);', block.group(2)):
            if (block.group(1), name) in defined:
                xml_name = defined[(block.group(1), name)]
                if block.group(1) == 'id':
                    entries.append('  <item type="id" name="%s"/>' % name)
                entries.append('  <public type="%s" name="%s" id="%s"/>' % (block.group(1), xml_name, value))
    return '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(entries)


def library_r(libs, symbols):
    gen = os.path.join(T, 'gen-r')
    shutil.rmtree(gen, ignore_errors=True)
    sources = []
    for lib in libs:
        rtxt, manifest = os.path.join(lib, 'R.txt'), os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0 or not os.path.isfile(manifest):
            continue
        with open(manifest, encoding='utf-8') as fh:
            package = re.search(r'package="([\w.]+)"', fh.read()).group(1)
        classes = {}
        with open(rtxt, encoding='utf-8') as fh:
            for line in fh:
                parts = line.split(' ', 3)
                if len(parts) < 4:
                    continue
                kind, typ, name, value = parts
                value = symbols.get((typ, name), value.strip())
                classes.setdefault(typ, []).append('    public static %s %s = %s;' % (
                    'final int[]' if kind == 'int[]' else 'final int', name, value.replace('{', 'new int[] {', 1) if kind == 'int[]' else value))
        path = os.path.join(gen, package.replace('.', '/'))
        os.makedirs(path, exist_ok=True)
        body = '\n'.join('  public static final class %s {\n%s\n  }' % (t, '\n'.join(v)) for t, v in classes.items())
        with open(os.path.join(path, 'R.java'), 'w', encoding='utf-8') as fh:
            fh.write('package %s;\n\npublic final class R {\n%s\n}\n' % (package, body))
        sources.append(os.path.join(path, 'R.java'))
    if sources:
        subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(T, 'classes')] + sources, check=True)


def main():
    classes, test_classes = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack(os.path.join(T, 'aar'), classes)
    test_libs = [l for l in unpack(os.path.join(T, 'aar-test'), test_classes) if l not in libs]
    all_libs = libs + test_libs

    res_dir = os.path.join(T, 'res')
    shutil.rmtree(res_dir, ignore_errors=True)
    app_res = os.path.join(res_dir, 'app')
    if os.path.isdir(os.path.join(ROOT, 'src/main/res')):
        shutil.copytree(os.path.join(ROOT, 'src/main/res'), app_res)
    os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
    with open(os.path.join(app_res, 'values', 'public.xml'), 'w', encoding='utf-8') as fh:
        fh.write(public_xml())
    macros = {}
    for lib in all_libs:
        if os.path.isdir(os.path.join(lib, 'res')):
            macros.update(macros_of(os.path.join(lib, 'res')))
    args = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
            '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
            '-F', os.path.join(T, 'app.ap_'), '--output-text-symbols', T, '-J', os.path.join(T, 'gen-app-r'), '-S', app_res]
    for i, lib in enumerate(all_libs):
        if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res')):
            out = os.path.join(res_dir, '%03d' % i)
            copy_res(os.path.join(lib, 'res'), out, macros)
            args += ['-S', out]
    os.makedirs(os.path.join(T, 'gen-app-r'), exist_ok=True)
    subprocess.run(args, check=True)

    symbols = {}
    with open(os.path.join(T, 'R.txt'), encoding='utf-8') as fh:
        for line in fh:
            kind, typ, name, value = line.rstrip('\n').split(' ', 3)
            symbols[(typ, name)] = value
    library_r(all_libs, symbols)

    cfg = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w', encoding='utf-8') as fh:
        fh.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.join(ROOT, 'src/main/AndroidManifest.xml'), os.path.join(T, 'app.ap_'), APP_PACKAGE))


def di_index():
    scan = os.path.join(T, 'di-scan')
    shutil.rmtree(scan, ignore_errors=True)
    shutil.copytree(os.path.join(T, 'classes/cz/valnovia/decko'), os.path.join(scan, 'classes/cz/valnovia/decko'))
    index = os.path.join(scan, 'src/main/resources/META-INF/reflections')
    os.makedirs(index)
    with open(os.path.join(T, 'classpath.txt'), encoding='utf-8') as fh:
        classpath = os.pathsep.join([os.path.join(scan, 'classes'), fh.read().strip()])
    subprocess.run(['java', '-cp', classpath, '-Djava.util.logging.config.file=/dev/null', os.path.join(ROOT, 'build/DiIndex.java')],
                   cwd=scan, check=True)
    os.makedirs(os.path.join(T, 'classes/META-INF/reflections'), exist_ok=True)
    shutil.copyfile(os.path.join(index, 'dp-core-reflections.json'), os.path.join(T, 'classes/META-INF/reflections/dp-core-reflections.json'))


if __name__ == '__main__':
    di_index() if sys.argv[1:] == ['di-index'] else main()
