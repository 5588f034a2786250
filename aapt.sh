# Run by the pom: unpacks the AARs, makes R.
mkdir -p target/aar target/r
for f; do d=target/aar/$(basename $f .aar); unzip -qo $f -d $d; unzip -qo $d/classes.jar -d target/classes; [ -d $d/res ] && S="$S -S $d/res"; P=$P:$(grep -om1 'package="[^"]*' $d/AndroidManifest.xml|cut -c10-); done
sed -i 's/<id /<item type="id" /;s/<attr format="[^"]*" name="android:/<attr name="android:/' target/aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_ --extra-packages ${P#:} && javac -d target/classes $(find target/r -name R.java)
