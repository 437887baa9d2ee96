/*
 * Declares the JSON conversion the shared code relies on: parsing from a reader into a given type,
 * and serializing any object.
 */
package net.albetix.zet.shared;

import java.io.Reader;

public interface ZetJsonAdapter {

    <T> T fromJson(Reader reader, Class<T> type);

    String toJson(Object object);

}
