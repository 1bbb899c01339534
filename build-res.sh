#!/usr/bin/env bash
# Packages src/main/res (and the pull-to-refresh apklib's res) with Debian's aapt2 into target/resources.ap_,
# pinning every resource to the id that R.java gives it; writes only the library's R (same values).
set -euo pipefail
cd "$(dirname "$0")"
T=target; L=$T/lib; FW=/usr/share/android-framework-res/framework-res.apk
[ -d $L/pulltorefresh ] || (mkdir -p $L/pulltorefresh && cd $L/pulltorefresh && jar xf ../pulltorefresh.apklib)
for a in monitor espresso-idling-resource; do
	[ -f $L/$a.jar ] || (mkdir -p $L/$a && cd $L/$a && jar xf ../$a.aar classes.jar && mv classes.jar ../$a.jar)
done
mkdir -p $T/res $T/generated-sources/aapt
awk '/class [a-z]+ \{/ { t = $5 } t != "styleable" && /static final int [a-zA-Z_0-9]+ = [0-9]+;/ {
	sub(";", "", $7); printf "com.velnevio.conbio:%s/%s = 0x%08x\n", t, $5, $7 }' src/main/java/com/velnevio/conbio/R.java > $T/res/ids.txt
rm -f $T/res/*.zip
aapt2 compile --dir $L/pulltorefresh/res -o $T/res/ptr.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml -R $T/res/ptr.zip -R $T/res/app.zip --auto-add-overlay \
	--stable-ids $T/res/ids.txt --java $T/generated-sources/aapt --custom-package com.handmark.pulltorefresh.library \
	-o $T/resources.ap_
