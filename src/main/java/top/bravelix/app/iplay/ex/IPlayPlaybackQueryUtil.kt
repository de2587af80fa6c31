package top.bravelix.app.iplay.ex

// Reads the list as name/value pairs; incomplete or blank pairs are skipped.
internal fun List<String>.toHeaderMap(): Map<String, String> {
    // Later duplicates win, e.g. ["A","1","A","2","B"] gives {A=2}.
    return asSequence()
        .chunked(2)
        .filter { pair -> pair.size == 2 && pair[0].isNotBlank() && pair[1].isNotBlank() }
        .associate { pair -> pair[0] to pair[1] }
}
