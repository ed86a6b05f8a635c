#!/bin/bash
# Run by Maven before compiling: puts each AAR's classes on the class path (target/classes), links
# the app's and the AARs' resources with aapt into R classes and the resource package, and tells
# Robolectric where they are.
set -e
cd target
rm -rf aars gen
mkdir -p aars gen classes/com/android/tools
res=() pkgs=()
for aar in aar/*.aar; do
  d=aars/$(basename $aar .aar)
  unzip -qo $aar -d $d
  unzip -qo $d/classes.jar -d classes
  for jar in $d/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d classes; done
  if [ -d $d/res ]; then
    # aapt 1 reads no <id name=…/>; Android 10's framework has no android:lStar, so core's
    # styleable gets a local attr that yields the same R field.
    sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
      $d/res/values/*.xml 2>/dev/null || true
    res+=(-S $d/res)
  fi
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}") -F resources.ap_
javac -nowarn -d classes $(find gen ../stubs -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ti.to.titoandroid\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
