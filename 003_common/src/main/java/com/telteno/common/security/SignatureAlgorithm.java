package com.telteno.common.security;

/**
 * Signature algorithms with their standard JCA names.
 */
public enum SignatureAlgorithm
{
    /**
     * The JCA name, the part after "with" in names such as SHA1withDSA.
     */
    DSA("DSA");


    private final String algorithmName;


    private SignatureAlgorithm(String algorithmName)
    {
        this.algorithmName = algorithmName;
    }


    public String getAlgorithmName()
    {
        return algorithmName;
    }
}
