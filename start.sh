#!/usr/bin/env bash
# Starts the app in its host here (Robolectric) with the rate service stand-in on 127.0.0.1:8089,
# and prints what the start screen shows.
set -e
cd "$(dirname "$0")"
mvn -q compile
java -cp target/classes rateservice.RateServer 8089 stubs/rateservice/rates.txt &
trap 'kill $!' EXIT
mvn -q test -Dtest=StartApp
