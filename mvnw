#!/bin/sh
# Maven wrapper: Tycho 4 needs Maven 3.9+. Fetches Apache Maven 3.9.11 from the Maven repository with the
# machine's own Maven (once, into ~/.m2/wrapper), then runs it with the given arguments.
V=3.9.11
W="${MAVEN_USER_HOME:-$HOME/.m2}/wrapper"
D="$W/apache-maven-$V"
if [ ! -f "$D/bin/mvn" ]; then
  mkdir -p "$W" &&
  (cd "$W" && mvn -q -B dependency:copy -Dartifact=org.apache.maven:apache-maven:$V:zip:bin -DoutputDirectory=. &&
  jar xf "apache-maven-$V-bin.zip") || { echo "mvnw: could not fetch Maven $V" >&2; exit 1; }
fi
exec sh "$D/bin/mvn" "$@"
