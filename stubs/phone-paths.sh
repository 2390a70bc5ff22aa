#!/bin/sh
# Stand-in for the phone's own paths that the app names: /system/bin/chmod (a link to this
# machine's chmod) and the app's data folder /data/data/com.belvetix.hypertimelapse/.
set -e
mkdir -p /system/bin /data/data/com.belvetix.hypertimelapse
ln -sf "$(command -v chmod)" /system/bin/chmod
