/*
 * Plain field holder: two byte tags, x and y offsets, size.
 */
package unnamed;

class Header
{
    byte kind;
    byte subKind;
    short xOffset;
    short yOffset;
    int size;
}
