package com.telteno.common.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A general class to handle Cosmos and numbered formats of OID and provide error checking.
 */
public final class Oid
{
    /**
     * Numeric only: a single number, or two or more dot-separated numbers. "1" and "1.3.6" match;
     * "1." and ".1" do not.
     */
    public static final Pattern MIB_OID_PATTERN = Pattern.compile("\\d+(?:\\.(?:\\d+\\.)*\\d+)?");
    /**
     * Cosmos form needs at least two word components, so a single word never matches.
     */
    public static final Pattern COSMOS_OID_PATTERN = Pattern.compile("\\w+\\.(?:\\w+\\.)*\\w+");
    /**
     * Accepts both forms, including a single component, and is what the constructor validates
     * against.
     */
    public static final Pattern OID_PATTERN = Pattern.compile("\\w+(?:\\.(?:\\w+\\.)*\\w+)?");
    
    public static final Oid ENTERPRISES_OID = new Oid("1.3.6.1.4.1");
    
    /**
     * F-Secure enterprise OID.
     */
    public static final Oid TELTENO_OID = new Oid(ENTERPRISES_OID, "2213");
    
    /**
     * Product OIDs have this many components, for example 1.3.6.1.4.1.2213.N, which is 8. This is
     * also the index used to find the branch node one level below the product.
     */
    private static final int SETTINGS_BRANCH_LEVEL = 8;
    
    public static Comparator<Oid> comparator()
    {
        return OidComparator.INSTANCE;
    }
    
    public static boolean isValidMibOid(final String oidStr)
    {
        return oidStr != null && MIB_OID_PATTERN.matcher(oidStr).matches();
    }
    
    public static boolean isValidOid(final String oidStr)
    {
        return oidStr != null && OID_PATTERN.matcher(oidStr).matches();
    }
    
    /**
     * Returns the prefix with level + 1 components, since the level counts from 0. For
     * "1.3.6.1.4.1.2213.5" at level 6 it returns "1.3.6.1.4.1.2213". If the OID has exactly level
     * + 1 components, the same String instance is returned. If it has fewer, the result is null.
     */
    public static String getOidAtLevel(final String oid, final int level)
    {
        int dotIndex = oid.indexOf('.');
        int currentLevel = level;
        // The decrement runs even when the dot search has run out. This leaves currentLevel at
        // exactly -1 only when enough components were found.
        while (--currentLevel >= 0 && dotIndex != -1)
        {
            dotIndex = oid.indexOf('.', dotIndex + 1);
        }
        
        if (currentLevel == -1) // Skipped enough levels.
        {
            // No further dot means the OID ends at the requested level. Returning the input
            // instance lets atLevel() detect the match by identity.
            if (dotIndex == -1)
            {
                return oid; // Requested or more detailed level beyond this.
            }
            
            return oid.substring(0, dotIndex);
        }
        
        return null;
    }
    
    /**
     * Counts components, starting from 1. "1.3.6.1.4.1" gives 6. This is one more than the 0-based
     * index that getOidAtLevel() takes.
     */
    public static int getOidLevel(final String oid)
    {
        int level = 1;
        int dotIndex = oid.indexOf('.');
        while (dotIndex != -1)
        {
            ++level;
            dotIndex = oid.indexOf('.', dotIndex + 1);
        }
        
        return level;
    }
    
    /**
     * True only for a strict descendant. The dot check stops "1.3.6.1.4.10" from counting as under
     * "1.3.6.1.4.1", and an equal OID is not under itself.
     */
    public static boolean isOidUnder(final String baseOid, final String oid)
    {
        final int baseOidLength = baseOid.length();
        return oid.length() > baseOidLength && oid.startsWith(baseOid) && oid.charAt(baseOidLength) == '.';
    }
    
    /**
     * Strips the enterprises prefix and keeps two components (company.product). For
     * 1.3.6.1.4.1.2213.5.2 this gives 2213.5. Returns null if the OID is not below enterprises.
     */
    public static Oid getShortProductOid(final Oid fullOid)
    {
        final Oid relativeOid = fullOid.relativeTo(ENTERPRISES_OID);
        if (relativeOid != null)
        {
            return relativeOid.atLevel(1);
        }
        return null;
    }
    
    /**
     * Returns the company-branch OID from the OID.
     */
    public static String getCompanyOid(final String oid)
    {
        // Index 6 is the 7th component, the company number under enterprises.
        return getOidAtLevel(oid, 6);
    }
    
    /**
     * Returns the company-product branch OID from the OID.
     */
    public static String getProductOid(final String oid)
    {
        // Index 7 keeps 8 components, the product under the company.
        return getOidAtLevel(oid, 7);
    }
    
    /**
     * Returns the MIB version which describes the structure of the product branch below the OID.
     * @param oid The OID of a branch under a product.
     * @return MIB version OID or <code>null</code> if <code>oid</code> is not under any product.
     */
    public static String getMibVersionOid(final String oid)
    {
        final String productOid = getProductOid(oid);
        if (productOid != null)
        {
            return productOid + ".2.4";
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns <code>true</code> if the OID identifies a product and <code>false</code> in
     * any other case.
     */
    public static boolean isProductOid(final String oid)
    {
        // The OID must be exactly 8 components deep and strictly under enterprises.
        return getOidLevel(oid) == SETTINGS_BRANCH_LEVEL && isOidUnder(ENTERPRISES_OID.getNumberedString(), oid);
    }
    
    /**
     * Returns <code>true</code> if the OID identifies a MIB version and <code>false</code> in
     * any other case.
     */
    public static boolean isMibVersionOid(final String oid)
    {
        // The suffix is matched as text, so the level and prefix checks are what tie it to a real
        // product branch.
        return oid.endsWith(".2.4") && getOidLevel(oid) == 10 && isOidUnder(ENTERPRISES_OID.getNumberedString(), oid);
    }
    
    /**
     * Returns the product version OID from the OID
     * @param oid the OID in the product version tree
     * @return product-version or <code>null</code> if <code>oid</code> is not under any product.
     */
    public static String getProductVersionOid(final String oid)
    {
        final String productOid = getProductOid(oid);
        if (productOid != null)
        {
            return productOid + ".2.1";
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns the product build OID from the OID
     * @param oid the OID in the product build tree
     * @return product-build or <code>null</code> if <code>oid</code> is not under any product.
     */
    public static String getProductBuildOid(final String oid)
    {
        final String productOid = getProductOid(oid);
        if (productOid != null)
        {
            return productOid + ".2.7";
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns <code>true</code> if the OID identifies a product version and <code>false</code> in
     * any other case.
     */
    public static boolean isProductVersionOid(final String oid)
    {
        return oid.endsWith(".2.1") && getOidLevel(oid) == 10 && isOidUnder(ENTERPRISES_OID.getNumberedString(), oid);
    }
    
    /**
     * Returns product OID as an array of <code>long</code> values. Needed when the exact numeral
     * values for company and product OID are needed.
     * 
     * @param shortProductOid the short product OID
     * @return IDs of the company and product OID.
     */
    public static long[] getCompanyAndProductIds(final Oid shortProductOid)
    {
        // Expects exactly company.product. Each part must parse as a long, otherwise
        // Long.parseLong throws.
        final Oid companyId = shortProductOid.atLevel(0);
        final Oid productId = shortProductOid.relativeTo(companyId);
        
        return new long[]{ Long.parseLong(companyId.getNumberedString()), Long.parseLong(productId.getNumberedString()) };
    }
    
    /**
     * Returns <code>true</code> if the OID is under settings node and <code>false</code>
     * in any other case.
     */
    public static boolean isUnderSettings(final String oid)
    {
        // Takes the first 9 components and checks whether the branch node right below the product
        // is 1.
        final String branchOid = getOidAtLevel(oid, SETTINGS_BRANCH_LEVEL);
        return branchOid != null && branchOid.endsWith(".1");
    }
    
    /**
     * Returns <code>true</code> if the OID is under operations node and <code>false</code>
     * in any other case.
     */
    public static boolean isUnderOperations(final String oid)
    {
        // Same depth as isUnderSettings, but the branch node must be 3.
        final String branchOid = getOidAtLevel(oid, SETTINGS_BRANCH_LEVEL);
        return branchOid != null && branchOid.endsWith(".3");
    }
    
    /**
     * The text after the last dot, or the whole string when there is no dot.
     */
    public static String getId(final String oid)
    {
        final String idStr;
        final int dotIndex = oid.lastIndexOf('.');
        if (dotIndex == -1)
        {
            idStr = oid;
        }
        else
        {
            idStr = oid.substring(dotIndex + 1);
        }
        return idStr;
    }
    
    private final String numberedString;
    
    public Oid(final Oid baseOid, final String relativeNumberedString)
        throws IllegalArgumentException
    {
        this(baseOid.getNumberedString() + '.' + relativeNumberedString);
    }
    
    public Oid(final Oid baseOid, final int id)
        throws IllegalArgumentException
    {
        this(baseOid.getNumberedString() + '.' + id);
    }
    
    /**
     * A null string throws NullPointerException, and any other invalid text throws
     * IllegalArgumentException. Every instance therefore holds a string matching OID_PATTERN.
     */
    public Oid(final String numberedString)
        throws IllegalArgumentException
    {
        Objects.requireNonNull(numberedString);
        if (!isValidOid(numberedString))
        {
            throw new IllegalArgumentException("Invalid Cosmos or numbered OID: \"" + numberedString + '"');
        }
        this.numberedString = numberedString;
    }
    
    /**
     * Returns the string representation in numbered form with periods (.) between the numbers.
     * 
     * @return The OID as String
     */
    public String getNumberedString()
    {
        return numberedString;
    }
    
    /**
     * Returns the parent OID in numbered string form.
     * 
     * @return The parent OID as numbered string or <code>null</code> if is the root.
     */
    public Oid getParent()
    {
        // A single-component OID is the root and has no parent.
        final int dotIndex = numberedString.lastIndexOf('.');
        if (dotIndex == -1) // No parent
        {
            return null;
        }
        return new Oid(numberedString.substring(0, dotIndex));
    }
    
    /**
     * Returns new Set<Oid> with added ancestors with Ids: this.oid + Oid.getParent.
     * 
     * @return new Set<Oid> which contains at least 1 element "this.oid"
     */
    public Set<Oid> withAscendants()
    {
        // The set is ordered from this OID up to the root. A root OID gets an immutable singleton
        // set, while others get a modifiable LinkedHashSet.
        Oid parent = getParent();
        if (parent == null)
        {
            return Collections.singleton(this);
        }
        
        final Set<Oid> oids = new LinkedHashSet<Oid>();
        oids.add(this);
        
        do
        {
            oids.add(parent);
            parent = parent.getParent();
        }
        while (parent != null);
        
        return oids;
    }
    
    /**
     * Returns the leaf ID.
     */
    public int getId()
    {
        // Throws NumberFormatException when the leaf is a word component or too large for an int.
        final String idStr = getId(numberedString);
        return Integer.parseInt(idStr);
    }
    
    public boolean isUnder(final Oid baseOid)
    {
        return isOidUnder(baseOid.numberedString, numberedString);
    }
    
    /**
     * Returns the relative part of this OID from the base OID or <code>null</code> if
     * this OID doesn't start as <code>baseOid</code>.
     */
    public Oid relativeTo(final Oid baseOid)
    {
        if (isUnder(baseOid))
        {
            return new Oid(numberedString.substring(baseOid.numberedString.length() + 1));
        }
        return null;
    }
    
    /**
     * Returns the level of this OID in the OID tree.
     * When used with Oid objects the levels are as follows:
     * <ol>
     * <li>ISO (ITU)
     * <li>IdentifiedOrganization (ISO or ITU standardizing organization)
     * <li>DoD
     * <li>Internet
     * <li>Private
     * <li>Enterprises
     * <li>Company
     * <li>ProductOrSoftwareModule
     * <li>SettingsTrap or Operations
     * <li>System
     * <li>Value
     * </ol>
     * All objects above 10th level are values or tables like many other SNMP capable
     * trees.
     */
    public int getLevel()
    {
        return getOidLevel(numberedString);
    }
    
    /**
     * Like getOidAtLevel, level is 0-based. Returns null when this OID is shallower than
     * requested.
     */
    public Oid atLevel(final int level)
    {
        final String oidAtLevel = getOidAtLevel(numberedString, level);
        // Reference comparison is deliberate: getOidAtLevel returns the same instance only when
        // nothing was cut off, so no copy is made.
        if (oidAtLevel == numberedString)
        {
            return this;
        }
        else if (oidAtLevel == null)
        {
            return null;
        }
        else
        {
            return new Oid(oidAtLevel);
        }
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof Oid)
        {
            final Oid that = (Oid)(obj);
            return this.numberedString.equals(that.numberedString);
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Derived only from numberedString, so it stays consistent with equals().
        return prime + numberedString.hashCode();
    }
    
    @Override
    public String toString()
    {
        return numberedString;
    }

    /**
     * Index 7, so the result has the same 8 components as getProductOid(String).
     */
    public Oid getProductOid()
    {
        return atLevel(7);
    }
    
    private static final class OidComparator
        implements Comparator<Oid>, Serializable
    {
        static final Comparator<Oid> INSTANCE = new OidComparator();
        
        private static final long serialVersionUID = -3874790844032020413L;
        
        @Override
        public int compare(final Oid o1, final Oid o2)
        {
            final int level1 = o1.getLevel();
            final int level2 = o2.getLevel();
            // The 0-based index of the shorter OID's last component.
            int i = Math.min(level1, level2) - 1;
            // A shared prefix up to that point means one OID is the other or its ancestor. In that
            // case the shallower one sorts first.
            if (o1.atLevel(i).equals(o2.atLevel(i)))
            {
                // an ancestor to the other
                if (level1 > level2)
                {
                    return 1;
                }
                else if (level1 < level2)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                // find the common ancestor level
                while (--i >= 0 && !o1.atLevel(i).equals(o2.atLevel(i)))
                {
                    ;// empty loop body
                }
                
                // The first differing components are compared as numbers, so "1.10" sorts after
                // "1.9". A word component makes getId() throw.
                return o1.atLevel(i + 1).getId() - o2.atLevel(i + 1).getId();
            }
        }

        /**
         * Keeps a single comparator instance after deserialization.
         */
        protected Object readResolve()
        {
            // Force for singleton.
            return INSTANCE;
        }
    }
}
