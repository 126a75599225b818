#!/bin/bash
# Rewrites the pom's list of files that do not compile yet: compiles the tree, drops each file with an
# error, and repeats until the rest compiles. The list of second copies (decision 1) is kept by hand.
# Needs target/ from one `mvn generate-sources`. Usage: build/update-excludes.sh
set -e
cd "$(dirname "$0")/.."
work=$(mktemp -d)
mvn -q dependency:build-classpath -Dmdep.outputFile="$work/cp" -Dmdep.includeScope=provided >/dev/null
cp="target/classes:$(tr ':' '\n' < "$work/cp" | grep -v '\.aar$' | paste -sd:)"
# second copies stay out whatever they do
sed -n '/<!-- second copies -->/,/<!-- end second copies -->/p' pom.xml | sed -n 's/.*<exclude>\(.*\)<\/exclude>.*/\1/p' > "$work/twins"
sed -i "s/\*\*$//" "$work/twins"
find src/main/java stubs target/generated-sources/r -name '*.java' | sort | grep -vFf <(sed 's/$//' "$work/twins" | grep . || echo '^$') > "$work/cur" || true
: > "$work/bad"
while :; do
  rm -rf "$work/out"; mkdir "$work/out"
  javac -nowarn -source 8 -target 8 -Xmaxerrs 100000 -proc:none -d "$work/out" -cp "$cp" @"$work/cur" > "$work/err" 2>&1 || true
  grep -oP '^[^ ]+\.java(?=:[0-9]+: error)' "$work/err" | sort -u > "$work/round" || true
  [ -s "$work/round" ] || break
  cat "$work/round" >> "$work/bad"
  comm -23 "$work/cur" "$work/round" > "$work/next"; mv "$work/next" "$work/cur"
done
sort -u "$work/bad" | sed -E 's#^(src/main/java|stubs)/##; s#.*#            <exclude>&</exclude>#' > "$work/list"
awk -v list="$work/list" '
  /<!-- not compiling yet -->/ { print; while ((getline l < list) > 0) print l; skip=1; next }
  /<!-- end not compiling yet -->/ { skip=0 }
  !skip { print }' pom.xml > "$work/pom" && mv "$work/pom" pom.xml
echo "in the build: $(wc -l < "$work/cur") files; out: $(wc -l < "$work/list")"
rm -rf "$work"
