#!/usr/bin/env bash
# Starts the stand-in game with the mod loaded and the service stand-in running: builds, then runs
# standin.game.StandInGame (console commands on standard input, see README). Arguments are passed on.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -Dstyle.color=never -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -javaagent:target/chattranslatorplus-1.2-standins.jar -Djdk.net.hosts.file=stubs/hosts \
    -Dstandin.mic.wav="${MIC_WAV:-run/mic.wav}" \
    -cp "target/classes:$(cat target/classpath.txt)" standin.game.StandInGame "$@"
