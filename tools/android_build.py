#!/usr/bin/env python3
"""Build step that an Android Gradle build would do, for Maven (run by antrun in generate-sources).

Unpacks each AAR that maven-dependency-plugin copied to target/aar/{main,test}: its classes (and
libs/*.jar) go to target/classes or target/test-classes, its resources and assets are gathered for
Debian's aapt, which builds target/resources.ap_ (read by Robolectric) and the R classes of the
libraries in target/generated-sources/r. The app keeps its committed R.java, so the generated one
is dropped; res/values/public.xml pins the ids it names.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GEN = os.path.join(TARGET, 'generated-sources', 'r')


def unzip_jar(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for n in z.namelist():
            if n.endswith('module-info.class') or n.endswith('/'):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(n) as src, open(out, 'wb') as dst:
                shutil.copyfileobj(src, dst)


def fix_values(text):
    # aapt v1 reads neither <id name="x"/> nor the framework attribute lStar (newer than its
    # Android 10 framework): the first becomes an id item, the second a local float attribute.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return text


def unpack(kind, classes_dir, res_dirs, packages):
    stamp_dir = os.path.join(TARGET, 'aar', 'x', kind)
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', kind, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(stamp_dir, name)
        fresh = not os.path.isdir(dest)
        if fresh:
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
        marker = os.path.join(classes_dir, '.aar-' + name)
        if not os.path.exists(marker):
            for jar in jars:
                if os.path.exists(jar):
                    unzip_jar(jar, classes_dir)
            os.makedirs(classes_dir, exist_ok=True)
            open(marker, 'w').close()
        if kind != 'main':
            continue
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            if fresh:
                for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
                    with open(f, encoding='utf-8') as h:
                        t = h.read()
                    fixed = fix_values(t)
                    if fixed != t:
                        with open(f, 'w', encoding='utf-8') as h:
                            h.write(fixed)
            res_dirs.append(res)
        rtxt = os.path.join(dest, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as h:
                m = re.search(r'package="([^"]+)"', h.read())
            if m:
                packages.append(m.group(1))
        assets = os.path.join(dest, 'assets')
        if os.path.isdir(assets):
            shutil.copytree(assets, os.path.join(TARGET, 'assets'), dirs_exist_ok=True)


def main():
    os.makedirs(os.path.join(TARGET, 'assets'), exist_ok=True)
    res_dirs, packages = [], []
    unpack('main', os.path.join(TARGET, 'classes'), res_dirs, packages)
    unpack('test', os.path.join(TARGET, 'test-classes'), [], [])
    os.makedirs(GEN, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-A', os.path.join(TARGET, 'assets'), '-I', FRAMEWORK,
            '--extra-packages', ':'.join(sorted(set(packages))),
            '-J', GEN, '-F', os.path.join(TARGET, 'resources.ap_')]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit(r.returncode)
    own = os.path.join(GEN, 'com', 'cinema', 'phone', 'R.java')
    if os.path.exists(own):
        os.remove(own)


if __name__ == '__main__':
    main()
