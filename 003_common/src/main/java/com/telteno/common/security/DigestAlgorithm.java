package com.telteno.common.security;

/**
 * Message digest algorithms with their standard JCA names.
 */
public enum DigestAlgorithm
{
    MD5("MD5"),
    SHA1("SHA-1"),
    SHA256("SHA-256");


    private final String algorithmName;


    private DigestAlgorithm(String algorithmName)
    {
        this.algorithmName = algorithmName;
    }


    public String getAlgorithmName()
    {
        return algorithmName;
    }


    /**
     * The name as it stands in a signature algorithm name such as SHA1withDSA.
     */
    public String getAlgorithmNameForSignature()
    {
        // Drops the hyphen, e.g. SHA-256 becomes SHA256 and MD5 stays MD5.
        return algorithmName.replace("-", "");
    }
}
