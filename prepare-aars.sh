#!/bin/bash
# Puts each androidx AAR's classes.jar into target/classes, and makes with aapt the R classes that they read.
set -e
cd "$(dirname "$0")"
A=target/aar
[ -f target/echo.ap_ ] && exit 0
mkdir -p $A/gen target/classes/com/android/tools
# androidx.<group>:<version>:<artifacts>
for d in activity:1.9.3:activity-compose,activity-ktx,activity annotation:1.4.1:annotation-experimental \
  arch.core:2.2.0:core-runtime autofill:1.0.0:autofill compose.animation:1.7.6:animation-android,animation-core-android \
  compose.foundation:1.7.6:foundation-android,foundation-layout-android compose.material3:1.3.1:material3-android \
  compose.material:1.7.6:material-icons-core-android,material-icons-extended-android compose.material:1.7.0:material-ripple-android \
  compose.runtime:1.7.6:runtime-android,runtime-saveable-android \
  compose.ui:1.7.6:ui-android,ui-geometry-android,ui-graphics-android,ui-text-android,ui-unit-android,ui-util-android,ui-test-android,ui-test-junit4-android \
  core:1.13.0:core-ktx core:1.13.1:core customview:1.0.0:customview-poolingcontainer emoji2:1.3.0:emoji2 \
  graphics:1.0.1:graphics-path interpolator:1.0.0:interpolator lifecycle:2.4.1:lifecycle-process \
  lifecycle:2.6.1:lifecycle-livedata-core,lifecycle-viewmodel-ktx,lifecycle-viewmodel-savedstate,lifecycle-viewmodel \
  lifecycle:2.8.3:lifecycle-runtime-android,lifecycle-runtime-compose-android,lifecycle-runtime-ktx-android \
  profileinstaller:1.3.1:profileinstaller savedstate:1.2.1:savedstate-ktx,savedstate startup:1.1.1:startup-runtime \
  tracing:1.0.0:tracing versionedparcelable:1.1.1:versionedparcelable test.espresso:3.5.0:espresso-core,espresso-idling-resource \
  test.ext:1.1.5:junit test.services:1.4.2:storage test:1.0.1:annotation test:1.5.0:core,runner test:1.6.1:monitor; do
  IFS=: read g v names <<< "$d"
  for n in ${names//,/ }; do
    deps+="<dependency><groupId>androidx.$g</groupId><artifactId>$n</artifactId><version>$v</version><type>aar</type>
<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
done
echo "<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId>
<version>1</version><dependencies>$deps</dependencies></project>" > $A/pom.xml
mvn -q -f $A/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=.
for f in $A/*.aar; do
  d=${f%.aar}
  unzip -qo $f -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes
  [ ! -d $d/res ] || res+=" -S $d/res"
  [ ! -s $d/R.txt ] || packages+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
find $A -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -I /usr/share/android-framework-res/framework-res.apk \
  -J $A/gen -F target/echo.ap_ --extra-packages ${packages#:}
javac -d target/classes $(find $A/gen -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.dratenex.echo\n' \
  $PWD/target/echo.ap_ $PWD/src/main/AndroidManifest.xml > target/classes/com/android/tools/test_config.properties
