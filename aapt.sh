# Unpacks the AAR dependencies into target/classes and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd target/dependency
rm -rf ../r && mkdir ../r
for a in *.aar; do unzip -qo $a -d $a.x; unzip -qo $a.x/classes.jar -d ../classes; done
sed -i 's/<id /<item type="id" /' */res/values/*.xml
aapt package -fm --auto-add-overlay -M ../../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $(printf ' -S %s' ../../src/main/res */res) -A ../../src/main/assets -J ../r -F ../resources.ap_ \
  --extra-packages $(grep -ohP 'package="\K[^"]*' */AndroidManifest.xml | paste -sd:)
