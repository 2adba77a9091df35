package com.cyvovel.common.j2ee;

import com.cyvovel.common.exceptions.ExceptionUtil;
import com.cyvovel.common.exceptions.SystemException;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * DelegateConfig might contain entries of this class - it contains
 * a business interface matching pattern that will be used to match business
 * interfaces and construct a Delegate instance. The Delegate instance is
 * then used to fetch the correct impl for the bus interface
 * (if there's a match) - from here such impl then is wrapped up inside a configured
 * filter-chain (also part of the Delegate instance) and returned to the calling
 * application<p>
 *
 * The pattern construction approach is used to avoid having to configure
 * a delegate for each and every bus interface in use.
 */
public class DelegatePattern implements Comparable, Serializable {
    private static final Logger logger = LogManager.getLogger(DelegatePattern.class.getName());
    /**
     * Prefix that the interface's class name must start with.<br>
     * If empty, every package matches.
     */
    protected String packageStartsWith = "";
    protected String ifaceEndsWith = "";
    /**
     * Suffix used to construct an implementation class name from the
     * interface name.
     */
    protected String implEndsWith = "";
    /**
     * Empty means suffix mode. A non-empty value switches createDelegate and compareTo to regexp
     * mode.
     */
    protected String substitute = "";
    /**
     * Filter implementation chain for this pattern.
     */
    protected List filterChain = Collections.synchronizedList(new LinkedList());
    /**
     * ifaceMatch and implSubstitute are set only by setSubstitute and stay null in suffix mode.
     */
    protected RE ifaceMatch = null;
    protected String implSubstitute = null;

    public DelegatePattern() {
    }

    /**
     * Null becomes "", so matches, getBusinessImpl and compareTo never see a null prefix.
     */
    public void setPackageStartsWith(String startsWith) {
        if(startsWith == null) {
            startsWith = "";
        }

        this.packageStartsWith = startsWith;
    }

    public String getPackageStartsWith() {
        return packageStartsWith;
    }

    public void setInterfaceEndsWith(String endsWith) {
        if(endsWith == null) {
            endsWith = "";
        }

        this.ifaceEndsWith = endsWith;
    }

    public String getInterfaceEndsWith() {
        return this.ifaceEndsWith;
    }

    public void setImplEndsWith(String endsWith) {
        if(endsWith == null) {
            endsWith = "";
        }

        this.implEndsWith = endsWith;
    }

    public String getImplEndsWith() {
        return this.implEndsWith;
    }

    public void setSubstitute(String substitute) {
        this.substitute = substitute;

        // start points just past "s/". Example: "s/A/B/" gives start 2, middle 3 and end 5, so the
        // interface regexp is "A" and the replacement is "B".
        int start = 2 + substitute.indexOf("s/");
        int middle = substitute.indexOf('/', start);
        int end = substitute.indexOf('/', middle + 1);

        // start is 1 when "s/" is missing.
        if((1 == start) || (-1 == middle) || (-1 == end)) {
            throw ExceptionUtil.createRuntimeException("Invalid regexp, should be of format 's/<iface match>/<impl match>/'");
        }

        try {
            // Only the text between the first and second slash is compiled. Anything after the
            // third slash is not used.
            this.ifaceMatch = new RE(substitute.subSequence(start, middle).
                                     toString());
        } catch(REException e) {
            // The REException text is not carried into this exception.
            throw ExceptionUtil.createRuntimeException("Failed !");
        }

        this.implSubstitute = substitute.subSequence(middle + 1, end).
                              toString();
    }

    public String getSubstitute() {
        return this.substitute;
    }

    /**
     * Filter classes are kept in the order they are added, and that order becomes the order of the
     * chain. The same class twice is rejected.
     */
    public void setFilterImpl(Class filterImpl) throws SystemException {
        synchronized(this.filterChain) {
            if(this.filterChain.contains(filterImpl)) {
                throw ExceptionUtil.createRuntimeException("The filter is already present, check the delegate factory conf!!");
            }

            this.filterChain.add(filterImpl);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("Filter '" + filterImpl + "' added!");
        }
    }

    /**
     * Check if this pattern will match a certain business
     * interface.<br>
     *
     * @param businessInterface - The business interface to match.
     * @return True if pattern matches, else false.
     */
    public boolean matches(Class businessInterface) {
        if(businessInterface == null) {
            return (false);
        }

        // An empty prefix matches every package. This is a plain string test, so the prefix
        // "com.a" also matches "com.ab.X".
        boolean packageMatches = ((packageStartsWith.length() == 0) ||
                (businessInterface.getName().startsWith(packageStartsWith)));

        if(!packageMatches) {
            if(logger.isDebugEnabled()) {
                logger.debug("\"" + businessInterface.getName() +
                             "\".startsWith(" + packageStartsWith +
                             ") == " + packageMatches);
            }

            return (false);
        }

        // An empty ifaceEndsWith matches every name.
        boolean interfaceMatches = businessInterface.getName()
                .endsWith(ifaceEndsWith);

        if(!interfaceMatches) {
            if(logger.isDebugEnabled()) {
                logger.debug("\"" + businessInterface.getName() +
                             "\".endsWith(" + ifaceEndsWith +
                             ") == " + interfaceMatches);
            }
        }

        return (interfaceMatches);
    }

    /**
     * Creates a Delegate object from a match.<br>
     *
     * @param businessInterface Business interface to match.
     * @return Delegate instance.
     */
    public Delegate createDelegate(Class businessInterface) {
        if(0 == this.substitute.length()) {
            if(matches(businessInterface)) {
                Delegate delegate = null;

                try {
                    // Any failure here, including ClassNotFoundException, is logged and returns
                    // null, so DelegateConfig moves on to the next pattern.
                    Class impl = getBusinessImpl(businessInterface);

                    if(impl == null) {
                        if(logger.isDebugEnabled()) {
                            logger.debug("Returning null because we failed to get business implementation for " +
                                         businessInterface.getName());
                        }

                        return (null);
                    }
                    delegate = new Delegate();

                    // Make sure we set an initialized filter chain.
                    setFilters(delegate);
                    delegate.setBusinessInterface(businessInterface);
                    delegate.setBusinessImpl(impl);
                } catch(Exception e) {
                    logger.error(
                        "Error when trying to create delegate from pattern: " +
                        e.getMessage());

                    return (null);
                }

                return (delegate);
            }
            else {
                if(logger.isDebugEnabled()) {
                    logger.debug("Returning null because " +
                                 businessInterface.getName() +
                                 " didn't match.");
                }

                return (null);
            }
        }
        else { // Regexp style pattern...
            // isMatch needs the regexp to match the whole class name.
            if(this.ifaceMatch.isMatch(businessInterface.getName())) {
                if(logger.isDebugEnabled()) {
                    logger.debug("A macth was found for: " +
                                 businessInterface.getName() +
                                 " and going to substitute according to '" +
                                 this.implSubstitute + "'!");
                }

                // The replacement text may refer to groups in the interface regexp to build the
                // impl class name.
                String implClass = this.ifaceMatch.substituteAll(businessInterface.
                        getName(),
                        this.implSubstitute);

                if((null != implClass) && (0 < implClass.length())) {
                    try {
                        // This uses the class loader of DelegatePattern, while suffix mode uses
                        // the interface's class loader.
                        Class impl = Class.forName(implClass);

                        Delegate delegate = new Delegate();
                        setFilters(delegate);
                        delegate.setBusinessInterface(businessInterface);
                        delegate.setBusinessImpl(impl);

                        return delegate;
                    } catch(ClassNotFoundException e) {
                        logger.error("Failed to locate class '" +
                                                   implClass +
                                                   "' (to be used as impl for: '" +
                                                   businessInterface.getName() +
                                                   "')!");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get business implementation.<br>
     *
     * @param businessInterface Target business interface.
     * @return Implementation class.
     * @throws Exception In case any problems occur...
     */
    protected Class getBusinessImpl(Class businessInterface)
        throws Exception {
        String ifc = businessInterface.getName();
        // Example: "com.x.OrderIf" with ifaceEndsWith "If" and implEndsWith "Impl" gives
        // "com.x.OrderImpl". This relies on matches having checked the suffix first.
        String impl = ifc.substring(0, ifc.length() - this.ifaceEndsWith.length()) +
                      this.implEndsWith;

        if(logger.isDebugEnabled()) {
            logger.debug("Trying Class.forName(" + impl + ")");
        }

        // The interface's own loader is used, so an impl deployed next to the interface can be
        // found. The class is initialized on load.
        return (Class.forName(impl, true, businessInterface.getClassLoader()));
    }

    /**
     * Set filters from filter list to a target delegate.<br>
     *
     * @param delegate Target delegate.
     */
    protected void setFilters(Delegate delegate) {
        // Holding the lock stops setFilterImpl from changing the list while it is being copied to
        // the Delegate.
        synchronized(this.filterChain) {
            Iterator i = this.filterChain.iterator();

            while(i.hasNext()) {
                delegate.setFilterImpl((Class) i.next());
            }
        }
    }

    /**
     * Compares two DelegatePattern objects.<br>
     *
     * Regexp style patterns are ordered by their substitute strings; other
     * patterns are ordered by descending length of packageStartsWith, then by
     * packageStartsWith and finally by the interface suffix.
     *
     * @param o DelegatePattern to compare with this one.
     * @return Compariosn value, as used by Comparable interface.
     */
    public int compareTo(Object o) {
        // Stays -1 when this pattern is regexp-style and the other one is not; the reverse case
        // gives 1, so regexp patterns always sort first.
        int comparison = -1;
        DelegatePattern dp = (DelegatePattern) o;

        if((null != getSubstitute()) && (0 < getSubstitute().length())) {
            if((null != dp.getSubstitute()) && (0 < dp.getSubstitute().length())) {
                // The operands are reversed, so regexp patterns sort by descending substitute
                // string.
                comparison = dp.getSubstitute().compareTo(getSubstitute());
            }
        }
        else if((null != dp.getSubstitute()) && (0 < dp.getSubstitute().length())) {
            comparison = 1;
        }
        else {
            // A longer prefix sorts first, so more specific patterns are tried first. Example:
            // "com.a.b" (7) against "com" (3) gives 3 - 7 = -4, so "com.a.b" sorts first.
            comparison = dp.getPackageStartsWith().length() -
                         getPackageStartsWith().length();

            if(comparison == 0) {
                comparison = getPackageStartsWith().compareTo(dp.
                        getPackageStartsWith());
            }

            if(comparison == 0) {
                comparison = getInterfaceEndsWith().compareTo(dp.
                        getInterfaceEndsWith());
            }
        }

        return comparison;
    }
}
