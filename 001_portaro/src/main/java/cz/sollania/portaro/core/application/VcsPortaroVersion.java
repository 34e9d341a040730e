/*
 * Adds a build's branch, last commit message and commit abbreviation.
 */
package cz.sollania.portaro.core.application;

public interface VcsPortaroVersion extends PortaroVersion {
	
	String getBranch();
	
	String getLastCommitMessage();

	String getCommitAbbrev();

}
