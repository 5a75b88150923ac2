/*
 * Stand-in for the DAAS2 helper library libfssysutil.so, which is not to be had.
 * Daas2LibraryInstance loads it before libdaas2ns.so on Unix; the stand-in
 * daas2ns needs nothing from it, so it is empty.
 */
