/*
 * Pairs each licence constant with a display name and a notice text, both fixed by the
 * constructor. A Notice refers to one constant, so every library under the same licence shares one
 * text. Inside a text, paragraphs are split by "\n\n" and single lines by "\n". Several texts end
 * in an address where the full licence can be read.
 */
package eu.ixmero.util.licenses;

/**
 * Licences of the bundled libraries and data, each with its name and the notice text shown to the
 * user.
 */
public enum License {
    /**
     * A short header notice rather than the full licence: the address sits in its own paragraph
     * between the grant and the disclaimer.
     */
    APACHE_2("Apache License 2.0",
            "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at\n\n"
                    + "http://www.apache.org/licenses/LICENSE-2.0\n\n"
                    + "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."),
    /**
     * The full licence body. The three conditions are one line each, set off from the grant and
     * the disclaimer by blank lines.
     */
    BSD_3C("BSD 3-Clause License",
            "Redistribution and use in source and binary forms, with or without modification, are permitted provided that the following conditions are met:\n\n"
                    + "1. Redistributions of source code must retain the above copyright notice, this list of conditions and the following disclaimer.\n"
                    + "2. Redistributions in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.\n"
                    + "3. Neither the name of the copyright holder nor the names of its contributors may be used to endorse or promote products derived from this software without specific prior written permission.\n\n"
                    + "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS \"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE COPYRIGHT HOLDER OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE."),
    /**
     * The full permission notice in three paragraphs: the grant, the condition to keep the notice,
     * and the disclaimer.
     */
    MIT("MIT License",
            "Permission is hereby granted, free of charge, to any person obtaining a copy of this software and associated documentation files (the \"Software\"), to deal in the Software without restriction, including without limitation the rights to use, copy, modify, merge, publish, distribute, sublicense, and/or sell copies of the Software, and to permit persons to whom the Software is furnished to do so, subject to the following conditions:\n\n"
                    + "The above copyright notice and this permission notice shall be included in all copies or substantial portions of the Software.\n\n"
                    + "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE."),
    /**
     * Only names the version and points to the full text; it has no disclaimer paragraph.
     */
    CDDL_11("Common Development and Distribution License 1.1",
            "Licensed under the Common Development and Distribution License (CDDL) Version 1.1. You may not use this file except in compliance with the License. You may obtain a copy of the License at\n\n"
                    + "https://oss.oracle.com/licenses/CDDL+GPL-1.1"),
    /**
     * Has the same grant and condition as MIT, but the disclaimer ends after "express or implied",
     * with no liability sentence.
     */
    BOUNCY_CASTLE("Bouncy Castle License",
            "Permission is hereby granted, free of charge, to any person obtaining a copy of this software and associated documentation files (the \"Software\"), to deal in the Software without restriction, including without limitation the rights to use, copy, modify, merge, publish, distribute, sublicense, and/or sell copies of the Software, and to permit persons to whom the Software is furnished to do so, subject to the following conditions:\n\n"
                    + "The above copyright notice and this permission notice shall be included in all copies or substantial portions of the Software.\n\n"
                    + "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED."),
    /**
     * A reference notice: one sentence, then the address where the licence can be obtained.
     */
    MPL_20("Mozilla Public License 2.0",
            "This Source Code Form is subject to the terms of the Mozilla Public License, v. 2.0. If a copy of the MPL was not distributed with this file, You can obtain one at\n\n"
                    + "https://mozilla.org/MPL/2.0/"),
    /**
     * Covers data rather than code, so the wording says the data is made available under it.
     */
    ODBL("Open Database License",
            "This data is made available under the Open Database License (ODbL) v1.0:\n\n"
                    + "https://opendatacommons.org/licenses/odbl/1-0/"),
    /**
     * Refers to the licence's conditions by address instead of listing them.
     */
    JDOM("JDOM License",
            "Redistribution and use in source and binary forms, with or without modification, are permitted provided that the conditions of the JDOM licence are met:\n\n"
                    + "http://www.jdom.org/docs/faq.html#a0030"),
    /**
     * Names the licences that apply before giving the address of the full terms.
     */
    BORINGSSL("BoringSSL License",
            "BoringSSL is covered by the OpenSSL and SSLeay licences and, for new code, the ISC licence:\n\n"
                    + "https://boringssl.googlesource.com/boringssl/+/HEAD/LICENSE"),
    /**
     * The public-domain dedication. It is the last constant, so its declaration ends with the
     * semicolon that comes before the fields.
     */
    CC_10U("Creative Commons CC0 1.0 Universal",
            "To the extent possible under law, the authors have dedicated all copyright and related and neighboring rights to this software to the public domain worldwide. This software is distributed without any warranty.\n\n"
                    + "https://creativecommons.org/publicdomain/zero/1.0/");

    /**
     * The display name, kept apart from Enum.name(): License.MIT.name is "MIT License" while
     * License.MIT.name() is "MIT". Use the field, not the method, for text meant for people.
     */
    public final String name;
    /**
     * The notice body. It holds "\n" line breaks that a caller has to keep for the paragraphs to
     * appear.
     */
    public final String text;

    /**
     * Enum constructors are implicitly private, so these ten constants are the only instances;
     * adding a licence means adding a constant above.
     */
    License(final String name, final String text) {
        this.name = name;
        this.text = text;
    }
}
