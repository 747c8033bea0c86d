#!/bin/sh
# Avvia Palmax: palmax.sh -data <workspace> [-configPalmax <file>] -systemPalmax <sistema> -userPalmax <utente> -passwordPalmax <password>
# Le opzioni della JVM (es. -Dibmi.standin.db=...) in JAVA_OPTS.
DIR=$(cd "$(dirname "$0")" && pwd)
exec java $JAVA_OPTS -jar "$DIR"/plugins/org.eclipse.equinox.launcher_*.jar -configuration "$DIR/configuration" -consoleLog -nosplash "$@"
