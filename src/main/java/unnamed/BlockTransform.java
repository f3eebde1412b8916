package unnamed;

/**
 * One fixed round over a BitsliceState held by the implementing class.
 */
interface BlockTransform {
    void transform(byte[] data, byte[] out);
}
