/*
 * Checks that generateName puts _genkey_ before the index, so 3 gives _genkey_3.
 */
package org.galrerex.stoneEureka.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NameUtilsTest {

    @Test
    void generatesPrefixedArgumentNames() {
        assertEquals("_genkey_3", NameUtils.generateName(3));
    }
}
