#!/bin/bash
# Maven has no unpacker for .aar: this puts the classes of the AARs that Maven copied to
# target/aars into target/classes, and builds the resources with Debian's aapt (R classes of the
# libraries, target/resources.ap_ and the test_config.properties through which Robolectric finds it).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $t/classes; fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt does not know the <id name="…"/> tag
    find "$dir/res" -name '*.xml' -exec sed -i -E 's/<id (name="[^"]*")/<item type="id" \1/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
# The project's own R classes stand in src/main/java
rm -f $t/generated-sources/r/com/norrodor/filedownloader/R.java $t/generated-sources/r/androidx/fragment/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norrodor.filedownloader
PROPERTIES
