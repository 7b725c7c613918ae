#!/usr/bin/env python3
"""Build step for the Android side of the Maven build (run by exec-maven-plugin in generate-sources).

1. Puts every AAR's classes.jar (and libs/*.jar) from target/aars into target/classes, so that javac and the tests
   see them.
2. Copies every AAR's res/ to target/aar-res/<name>, rewriting what Debian's aapt v1 cannot read.
3. Runs aapt over src/main/res and those folders: R.java for com.velvitra.oa, each AAR package and the UI-kit
   packages, and the resource apk that Robolectric loads.
4. Writes com/android/tools/test_config.properties on the test class path.
"""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
res_out = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.apk")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
UI_KIT = ["com.tencent.qcloud.tuicore", "com.tencent.qcloud.tuikit.tuichat", "com.tencent.qcloud.tuikit.tuigroup",
          "com.tencent.qcloud.tuikit.tuicontact", "com.tencent.qcloud.tuikit.tuiconversation",
          "com.tencent.qcloud.tuikit.tuisearch"]
# Android attributes newer than framework-res.apk (API 29), which aapt v1 does not know.
NEW_ATTRS = {"lStar", "fontVariationSettings", "ttcIndex", "dialogCornerRadius", "fontProviderSystemFontFamily"}


def rewrite_values(text):
    text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
    text = re.sub(r"<macro\b[^>]*?(/>|>.*?</macro>)", "", text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, out = set(), []
        for attr in re.finditer(r"<attr\b[^>]*?(?:/>|>.*?</attr>)", m.group(2), flags=re.S):
            a = attr.group(0)
            name = re.search(r'name="([^"]+)"', a).group(1)
            if name in seen or (name.startswith("android:") and name[8:] in NEW_ATTRS):
                continue
            seen.add(name)
            if name.startswith("android:"):
                a = re.sub(r'\s+format="[^"]*"', "", a)
            out.append(a)
        return m.group(1) + "\n".join(out) + m.group(3)

    return re.sub(r"(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)


def copy_res(src, dst):
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            s, d = os.path.join(root, f), os.path.join(dst, rel, f)
            if f.endswith(".xml"):
                text = open(s, encoding="utf-8").read()
                folder = os.path.basename(root)
                if folder.startswith("values"):
                    text = rewrite_values(text)
                elif folder.startswith("layout"):
                    text = re.sub(r'"@id/', '"@+id/', text)
                open(d, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(s, d)


packages, res_dirs = [], []
shutil.rmtree(res_out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
for aar in sorted(os.listdir(aars)):
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    for member in jar.namelist():
                        if not member.startswith("META-INF/") and not member.endswith("/"):
                            jar.extract(member, classes)
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if res:
            tmp = os.path.join(target, "aar-unpacked", name)
            shutil.rmtree(tmp, ignore_errors=True)
            z.extractall(tmp, res)
            copy_res(os.path.join(tmp, "res"), os.path.join(res_out, name))
            res_dirs.append(os.path.join(res_out, name))
            packages.append(package)

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
       "-S", os.path.join(base, "src", "main", "res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
        "--extra-packages", ":".join(sorted(set(packages)) + UI_KIT), "-F", apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.velvitra.oa\n"
            % (apk, manifest))
