#!/usr/bin/env python3
"""Build steps Maven has no plugin for here: AAR classes onto the class path, and Debian's aapt for res.

  android.py classes TARGET
      unzips the classes of TARGET/aars/*.aar into TARGET/classes (and of TARGET/test-aars/*.aar
      into TARGET/test-aar-classes).
  android.py resources AARS MANIFEST RES OUT
      packages RES and the AARs' res with aapt into OUT/resources.ap_ and writes the R classes of
      the libraries into OUT/gen (the app's own R.java is checked in, so aapt's copy is dropped).
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unzip_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    jar.extractall(dest)


def classes(target):
    for src, dest in (("aars", "classes"), ("test-aars", "test-aar-classes")):
        for aar in sorted(glob.glob(os.path.join(target, src, "*.aar"))):
            unzip_classes(aar, os.path.join(target, dest))


def fix_styleables(text):
    """aapt 1 refuses a format on an android: attr inside declare-styleable, and the same attr twice."""
    def fix(block):
        seen = set()
        def attr(tag):
            name = re.search(r'name="([^"]+)"', tag.group(0)).group(1)
            if not name.startswith("android:"):
                return tag.group(0)
            if name in seen:
                return ""
            seen.add(name)
            return '<attr name="%s"/>' % name
        return re.sub(r"<attr\b[^>]*/>", attr, block.group(0))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", fix, text, flags=re.S)


def split_inline(path):
    """aapt 1 knows no inline <aapt:attr>: each one goes into a file of its own, referenced by name."""
    ET.register_namespace("android", ANDROID)
    tree = ET.parse(path)
    folder, name = os.path.split(path)
    res = os.path.dirname(folder)
    count = 0
    for parent in tree.iter():
        for inline in parent.findall("{%s}attr" % AAPT):
            attr = inline.get("name").split(":")[1]
            kind = "drawable" if attr == "drawable" else "animator"
            count += 1
            new = "%s_inline_%d" % (name[:-4], count)
            os.makedirs(os.path.join(res, kind), exist_ok=True)
            ET.ElementTree(inline[0]).write(os.path.join(res, kind, new + ".xml"))
            parent.set("{%s}%s" % (ANDROID, attr), "@%s/%s" % (kind, new))
            parent.remove(inline)
    tree.write(path)


def resources(aars, manifest, res, out):
    shutil.rmtree(out, ignore_errors=True)
    folders, packages, ids = [], [], set()
    for aar in sorted(glob.glob(os.path.join(aars, "*.aar"))):
        folder = os.path.join(out, "lib-res", os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            # androidx.cardview's R is checked in with the app's sources
            if "R.txt" in names and z.read("R.txt").strip() and package != "androidx.cardview":
                packages.append(package)
            for name in names:
                if name.startswith("res/") and not name.endswith("/"):
                    z.extract(name, folder)
        if not os.path.isdir(os.path.join(folder, "res")):
            continue
        folders.append(os.path.join(folder, "res"))
        for path in glob.glob(os.path.join(folder, "res", "*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                text = f.read()
            ids.update(re.findall(r"@\+id/(\w+)", text))
            if "<aapt:attr" in text:
                split_inline(path)
                continue
            fixed = fix_styleables(re.sub(r"<id name=", '<item type="id" name=', text))
            ids.update(re.findall(r'<item type="id" name="(\w+)"', fixed))
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)
    # a layout may name an id before the file that declares it, and public.xml can pin only declared
    # ids: declare them all up front
    for path in glob.glob(os.path.join(res, "layout*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            ids.update(re.findall(r"@\+id/(\w+)", f.read()))
    os.makedirs(os.path.join(out, "ids", "values"))
    with open(os.path.join(out, "ids", "values", "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    gen = os.path.join(out, "gen")
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-I", FRAMEWORK,
               "-M", manifest, "-S", res, "-S", os.path.join(out, "ids")]
    for folder in folders:
        command += ["-S", folder]
    command += ["--extra-packages", ":".join(packages), "-J", gen, "-F", os.path.join(out, "resources.ap_")]
    subprocess.run(command, check=True)
    made = ids_of(os.path.join(gen, "com", "syleto", "R.java"))
    java = os.path.join(os.path.dirname(res), "java")
    for checked_in in ("com/syleto/R.java", "androidx/cardview/R.java"):
        for key, value in ids_of(os.path.join(java, checked_in)).items():
            if key in made and made[key] != value:
                sys.exit("%s: %s.%s is %#x in %s, but aapt gave it %#x: pin it in public.xml"
                         % (res, key[0], key[1], value, checked_in, made[key]))
    os.remove(os.path.join(gen, "com", "syleto", "R.java"))


def ids_of(r_java):
    """(type, name) -> id of each int constant in an R.java, whether set in place or in a static block."""
    with open(r_java, encoding="utf-8") as f:
        text = f.read()
    found = {}
    for kind in re.finditer(r"class (\w+) \{(.*?)\n    \}", text, re.S):
        for name, value in re.findall(r"(\w+)\s*=\s*(0x[0-9a-fA-F]{8});", kind.group(2)):
            found[(kind.group(1), name)] = int(value, 16)
    return found


if __name__ == "__main__":
    {"classes": classes, "resources": resources}[sys.argv[1]](*sys.argv[2:])
