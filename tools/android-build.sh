#!/bin/bash
# What Android's Gradle plugin would do for this Maven build (run by pom.xml in generate-sources):
# puts the AARs' classes on the class paths, links the app's and the AARs' resources with Debian's
# aapt into target/android/resources.ap_ and the R classes, and points Robolectric at them.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/android $T/generated-sources/r $T/aar-x

# 1. Each AAR unpacked once; its classes (and libs/*.jar) go where javac, kotlinc and surefire look.
unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar-x/$name
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
  # resources, rewritten where Debian's aapt 1 refuses what newer tools accept
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$dir/res-aapt1"
    find "$dir/res-aapt1" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$dir/res-aapt1" -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' \
      -e 's|"@id/|"@+id/|g' {} +
  fi
  return 0
}
for aar in $T/aar/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

# 2. The app's manifest with the AARs' components, permissions and meta-data merged in (as Gradle's
#    manifest merger does: the providers that initialise the SDKs, Firebase's registrars...).
python3 - $T/android/AndroidManifest.xml <<'PY'
import glob, re, sys
app = open('src/main/AndroidManifest.xml').read()
pkg = re.search(r'package="([^"]+)"', app).group(1)
names = set(re.findall(r'android:name="([^"]+)"', app))
perms, parts = [], {}
for lib in sorted(glob.glob('target/aar-x/*/AndroidManifest.xml')):
    text = re.sub(r'<!--.*?-->', '', open(lib).read(), flags=re.S).replace('${applicationId}', pkg)
    for m in re.finditer(r'<uses-permission\b[^>]*?/>', text):
        name = re.search(r'android:name="([^"]+)"', m.group(0)).group(1)
        if name not in names:
            names.add(name); perms.append(m.group(0))
    body = re.search(r'<application[^>]*?(?:/>|>(.*?)</application>)', text, re.S)
    for m in re.finditer(r'<(activity|service|receiver|provider|meta-data)\b[^>]*?(?:/>|>(.*?)</\1>)', (body and body.group(1)) or '', re.S):
        name = re.search(r'android:name="([^"]+)"', m.group(0)).group(1)
        if name in parts and m.group(2):
            # a component that several libraries declare: one element with all their meta-data
            if parts[name].endswith('/>'):
                parts[name] = parts[name][:-2] + '></' + m.group(1) + '>'
            parts[name] = parts[name].replace('</' + m.group(1) + '>', m.group(2) + '</' + m.group(1) + '>')
        elif name not in names:
            names.add(name); parts[name] = re.sub(r'\s+tools:\w+="[^"]*"', '', m.group(0))
app = app.replace('</application>', '\n'.join(parts.values()) + '\n    </application>', 1)
app = app.replace('<application', '\n'.join(perms) + '\n    <application', 1)
open(sys.argv[1], 'w').write(app)
PY

# 3. One aapt run: the app's res first, the AARs' as overlays.
OVERLAYS=()
for res in $T/aar-x/*/res-aapt1; do OVERLAYS+=(-S "$res"); done
MANIFEST=$T/android/AndroidManifest.xml
TARGET_SDK=$(sed -n 's/.*android:targetSdkVersion="\([0-9]*\)".*/\1/p' $MANIFEST)
MIN_SDK=$(sed -n 's/.*android:minSdkVersion="\([0-9]*\)".*/\1/p' $MANIFEST)
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version "$MIN_SDK" \
  --target-sdk-version "$TARGET_SDK" -M $MANIFEST -I $FRAMEWORK -S src/main/res "${OVERLAYS[@]}" \
  -J $T/generated-sources/r --output-text-symbols $T/android -F $T/android/resources.ap_

# 4. Each AAR package's R with the final ids of its own resource names (as Gradle writes them);
#    com.facebook.R, which the app's code also reads, gets the whole table.
write_r() { # package, file of "type name" keys or "" for all
  local pkg=$1 out
  out=$T/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v keys="$2" '
    BEGIN { if (keys != "") while ((getline l < keys) > 0) { split(l, k, " "); want[k[2] " " k[3]] = 1 } }
    { key = $2 " " $3; if (keys != "" && !(key in want)) next
      if (!($2 in body)) order[n++] = $2
      value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      body[$2] = body[$2] "    public static " $1 " " $3 " = " value ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 0; i < n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
          print "}" }' $T/android/R.txt > "$out"
}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
for dir in $T/aar-x/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ "$pkg" = "$APP_PKG" ] || [ "$pkg" = com.facebook ] && continue
  cat "$dir/R.txt" >> $T/android/keys-$pkg.txt
done
for keys in $T/android/keys-*.txt; do
  pkg=${keys#$T/android/keys-}; write_r "${pkg%.txt}" "$keys"; rm "$keys"
done
write_r com.facebook ""

# 5. Robolectric reads the linked resources and the manifest from here.
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/android/resources.ap_
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=$APP_PKG
EOF
